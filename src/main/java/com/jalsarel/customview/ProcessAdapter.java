/*
 * Binds a list of ProcessObj to list rows that show name, CPU, memory, status text, description, a
 * flag text and a status light. Each row's views are looked up once, then kept in the row's tag
 * for reuse. One position at a time can be marked as selected, which gives that row a different
 * background.
 */
package com.jalsarel.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarel.uiview.R;

import java.util.List;

/**
 *
 *描述：适配器
 */
public class ProcessAdapter extends BaseAdapter{
	private Context context;					//运行上下文
	private LayoutInflater listContainer;		//视图容器
	private static final String TAG = "ProcessAdapter";
	private List<ProcessObj> list;
	/**
	 * A value of -1 means no row is selected.
	 */
	private int selectId = -1;
	private String tag;
	public ProcessAdapter(Context context,List<ProcessObj> list) {
		this.context = context;					
		listContainer = LayoutInflater.from(context);	
		this.list = list;
	}
	/**
	 * Choosing the selected position again clears it. notifyDataSetChanged redraws every row so
	 * the old and new backgrounds both update.
	 */
	public void setSelectId(int position){
		if (selectId == position) {
			selectId = -1;
		}else {
			selectId = position;
		}
		notifyDataSetChanged();
	}
	public int getSelectId() {
		return selectId;
	}
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * ListView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		try {
			final ListItemView  listItemView;
			// A new row finds its child views once and keeps them in the tag. A recycled row reads
			// them back from the tag.
			if (convertView == null) {
				listItemView = new ListItemView();	
				// 获取列表项布局文件的视图
				convertView = listContainer.inflate(R.layout.bigvpn_router_process_status_item, null);	
				// 获取控件	
					listItemView.tvName = (TextView) convertView.findViewById(R.id.bigvpn_router_process_name);
					listItemView.tvCpu = (TextView) convertView.findViewById(R.id.bigvpn_router_process_cpu);
					listItemView.tvMemory = (TextView) convertView.findViewById(R.id.bigvpn_router_process_memory);
					listItemView.tvStatu = (TextView) convertView.findViewById(R.id.bigvpn_router_process_status);
					
					listItemView.tvdesc = (TextView) convertView.findViewById(R.id.tv_desc);
					listItemView.tvIstrue = (TextView) convertView.findViewById(R.id.tv_istrue);
					listItemView.ivLight = (ImageView) convertView.findViewById(R.id.iv_light);
					convertView.setTag(listItemView);
			}else {
				listItemView = (ListItemView) convertView.getTag();
			}
	
			// 设置文字和图片
				listItemView.tvName.setText(list.get(position).getProcessName());
				listItemView.tvCpu.setText(list.get(position).getCpu());
				listItemView.tvMemory.setText(list.get(position).getMemory());
				listItemView.tvStatu.setText(list.get(position).getStatuText());
				listItemView.tvdesc.setText(list.get(position).getDesc());
				listItemView.tvIstrue.setText(list.get(position).getIsTrue());
				// The status maps to an icon: idle or running gives normal, suspending or traced
				// gives warn, and any other non-null value gives error. A null status leaves
				// whatever image a recycled row already had.
				tag = list.get(position).getStatu();
				
				if (tag!=null) {
					if (tag.equals("idle")||tag.equals("running")) {
						listItemView.ivLight.setImageResource(R.drawable.pl_nomal);
					}else if (tag.equals("suspending")||tag.equals("traced")) {
						listItemView.ivLight.setImageResource(R.drawable.pl_warn);
					}else {
						listItemView.ivLight.setImageResource(R.drawable.pl_error);
					}
				}

			// Both branches set a background because a recycled row still carries the one from its
			// last position.
			if (selectId == position) {
				convertView.setBackgroundResource(R.drawable.process_statu_list_bg2);
			}else {
				convertView.setBackgroundResource(R.drawable.process_statu_list_bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds one row's child views for reuse.
	 */
	class ListItemView{	
		public TextView tvName;
		public TextView tvCpu;
		public TextView tvMemory;
		public TextView tvStatu;
		public TextView tvIstrue;
		public TextView tvdesc;
		public ImageView ivLight;
	}
}
