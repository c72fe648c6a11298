/*
 * Draws a two-series line chart with white axes, numbered ticks, axis titles and a caption showing
 * each series' mean. setListData copies the two lists, stores their means, optionally rescales the
 * Y step from the largest value, then calls invalidate. onMeasure stores the view size. onDraw
 * turns that size into axis bounds and draws the axes, tick labels, the yellow and green curves
 * and the caption. The draw methods share the position, length and unit fields, so
 * calculateXYAxisStartEndPosition must run before any of them; drawChart keeps that order.
 */
package com.jalsarel.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CustomRealTimeRateView extends View{

	/**
	 * Pixel bounds of the plot, rebuilt on every draw. Canvas y grows downward, so
	 * yAxisEndPosition is the X axis line at the bottom and yAxisStartPosition is the top of the Y
	 * axis.
	 */
	private float xAxisStartPosition = 0F;//X轴开始坐标
	private float yAxisStartPosition = 0F;//Y轴开始坐标
	private float xAxisEndPosition = 0F;//X轴结束坐标
	private float yAxisEndPosition = 0F;//Y轴结束坐标
	/**
	 * This field and the three below are dp values; the code multiplies each by screenDensity
	 * before drawing with it.
	 */
	private float xyAxisLineWidth = 2.0F;//xy轴线宽度
	private float xyAxisPointHeight = 5.0F;//xy轴坐标点高
	private float xAxisToBottomBoundSpace = 50.0F;//X轴线距离底边的间距
	private float yAxisToLeftBoundSpace = 65.0F;//Y轴线距离左边的间距
	/**
	 * Static, so every instance shares this field and the next. Both are divided by (count - 1),
	 * so each must stay above 1.
	 */
	public static int xAxisPointSum = 15;//X轴点的个数
	public static int yAxisPointSum = 5;//Y轴点的个数
	/**
	 * Value of one Y tick step. The top of the Y axis stands for (yAxisPointSum-1)*unit, for
	 * example 4*25 = 100.
	 */
	private int unit = 25;//刻度单位
	private List<Float> listUp = null;//上行数据
	private List<Float> listDown = null;//下行数据
    /**
     * The screen size is used only as the fallback size for an UNSPECIFIED measure spec.
     */
    private int screenWidth;//屏幕宽度
	private int screenHeight;//屏幕高度
	private int measureWidth;//视图宽度
	private int measureHeight;//视图高度
	private float screenDensity = 0F;//屏幕密度

	private Paint xyAxisPaint = null;//轴线画笔
	private Paint xyAxisPointPaint = null;//轴点画笔
	
	private float xAxisLength = 0F;//X轴长度
	private float yAxisLength = 0F;//Y轴长度
	private String yUnitText = "NetWork Speed (KB)";
	/**
	 * Arithmetic means of the current series, shown in the caption.
	 */
	private float upSmoothness = 0F;//上行平滑度
	private float downSmoothness = 0F;//下行平滑度
	/**
	 * One decimal place, for example 12.34 becomes "12.3" and 3 becomes "3.0".
	 */
	private DecimalFormat numFormat =new DecimalFormat("##0.0");//保留一位小数

	
	public CustomRealTimeRateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomRealTimeRateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);		
	}

	public CustomRealTimeRateView(Context context) {
		super(context);	
		init(context);
	}

	private void init(Context context) {
		initDisplayMetrics(context);
	}

	private void initDisplayMetrics(Context context) {
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
	}

	/**
	 * Neither setter calls invalidate, so a change shows on the next draw. setListData with isWan
	 * true overwrites unit.
	 */
	public void setYUnitText(String str){
		yUnitText = str;
	}
	public void setYUnitValue(int value){
		unit = value;
	}
	private void setXYAxisPointPaint() {
		if (xyAxisPointPaint == null) {
			xyAxisPointPaint = new Paint();
		}
		xyAxisPointPaint.setAntiAlias(true);
		xyAxisPointPaint.setColor(Color.WHITE);
		xyAxisPointPaint.setTextSize(25);
		// The text size of 25 is replaced by 10dp in drawXYAxisPoint. This full-width stroke draws
		// the tick marks.
		xyAxisPointPaint.setStrokeWidth(xyAxisLineWidth * screenDensity);
	}
	private void setXYAxisPaint() {
		if (xyAxisPaint == null) {
			xyAxisPaint = new Paint();
		}
		xyAxisPaint.setAntiAlias(true);
		xyAxisPaint.setColor(Color.WHITE);
		// Axis lines get half the tick stroke, for example 2*2/2 = 2 px at density 2.
		xyAxisPaint.setStrokeWidth(xyAxisLineWidth * screenDensity / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawChart(canvas);
	}

	private void drawChart(Canvas canvas) {
		// An exception in any step is printed, and the remaining steps are skipped for this frame.
		try {
			calculateXYAxisStartEndPosition();
			setXYAxisPaint();
			setXYAxisPointPaint();
			drawXYAxis(canvas,xyAxisPaint);
			drawXYAxisPoint(canvas,xyAxisPointPaint,xAxisLength,yAxisLength);
			drawCurve(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 方法:绘制曲线
	 * @param canvas
	 */
	private void drawCurve(Canvas canvas) {
		// Both series need at least three values, or no curve is drawn.
		if (listUp == null||listUp.size()<3||listDown == null||listDown.size()<3) {
			return;
		}

		PointXYAxis[] psUp = new PointXYAxis[listUp.size()];
		PointXYAxis[] psDown = new PointXYAxis[listDown.size()];
		// The loop runs over listUp and reads listDown at the same index, so listDown must hold at
		// least as many values. If it holds fewer, get throws and drawChart's catch ends the
		// frame.
		for (int i = 0; i < listUp.size(); i++) {
			PointXYAxis pUp = new PointXYAxis();
			PointXYAxis pDown = new PointXYAxis();
			// Point i sits at i/(xAxisPointSum-1) of the axis length, so only the first
			// xAxisPointSum values fall within the axis. For example, with length 700 and 15
			// points, i = 7 gives start + 350.
			pUp.x =  xAxisStartPosition+xAxisLength*i/(xAxisPointSum-1);
		         
			//Y轴长度/(刻度个数-1)*刻度单位) * 数值
			pUp.y = yAxisEndPosition - ( yAxisLength/((yAxisPointSum-1)*unit))*listUp.get(i);

	           pDown.x = xAxisStartPosition+xAxisLength*i/(xAxisPointSum-1);
			//Y轴长度/(刻度个数-1)*刻度单位) * 数值
	           pDown.y = yAxisEndPosition - ( yAxisLength / ((yAxisPointSum-1)*unit))*listDown.get(i);
			psUp[i] = pUp;
			psDown[i] = pDown;
		}
		canvas.save();
		drawUpDownCurves(psUp,psDown,canvas); 
		canvas.restore();
	}
	/**
	 * xInterval and yInterval receive the full axis lengths, and each tick step is that length
	 * divided by (count - 1).
	 */
	private void drawXYAxisPoint(Canvas canvas, Paint paint, float xInterval, float yInterval) {
		canvas.save();
		float xspace = 0f;
		// This replaces the text size set in setXYAxisPointPaint.
		paint.setTextSize(10*screenDensity);
		for (int i = 0; i < xAxisPointSum; i++) {
			String xText =i+ "";
			Rect xRect = new Rect();
			paint.getTextBounds(xText, 0, xText.length(), xRect);
			canvas.drawText(xText, xAxisStartPosition + i*xInterval/(xAxisPointSum-1)
					- xRect.width() / 2,yAxisEndPosition+5*screenDensity+xRect.height() , paint);
			// Keeps the baseline of the X labels so the X title can sit below them.
			xspace = yAxisEndPosition+5*screenDensity+xRect.height();
		}
		float yspace =0f;
		for (int t = 0; t < yAxisPointSum; t++) {
			canvas.drawLine(xAxisStartPosition, (yAxisEndPosition -t*yInterval/(yAxisPointSum-1))
					,xAxisStartPosition+xyAxisPointHeight*screenDensity,(yAxisEndPosition -t*yInterval/(yAxisPointSum-1)),paint);
			// Y labels run 0, unit, 2*unit and so on, drawn right-aligned 5dp left of the axis and
			// centred on the tick.
			String yText =t*unit+ "";
			Rect yRect = new Rect();
			paint.getTextBounds(yText, 0, yText.length(), yRect);
			canvas.drawText(yText, xAxisStartPosition-5*screenDensity-yRect.width(),
					yAxisEndPosition -t*yInterval/(yAxisPointSum-1)+yRect.height()/2, paint);
			// Left edge of the last Y label. The vertical title is placed 10dp left of it.
			yspace = xAxisStartPosition - 5*screenDensity-yRect.width();
		}
		//X轴坐标单位
		paint.setTextSize(12*screenDensity);
		String xUnitText = "Time (S)";
		Rect xUnitRect = new Rect();
		paint.getTextBounds(xUnitText, 0, xUnitText.length(), xUnitRect);
		// The X title is centred under the middle of the X axis, 5dp below the tick labels.
		canvas.drawText(xUnitText, xAxisStartPosition+xInterval/2
				- xUnitRect.width() / 2,xspace + 5*screenDensity+xUnitRect.height() , paint);

		//Y轴坐标单位
		Rect	yUnitRect = new Rect();
		paint.getTextBounds(yUnitText, 0, yUnitText.length(), yUnitRect);
		Path path = new Path();

		// The path runs upward from half the title width below the Y axis midpoint, so
		// drawTextOnPath writes the title bottom to top, centred on that midpoint.
		path.moveTo(yspace-10*screenDensity,yAxisEndPosition-yInterval/2+ yUnitRect.width()/2);
		path.lineTo(yspace-10*screenDensity, yAxisStartPosition);

		canvas.drawPath(path, paint);
		canvas.drawTextOnPath(yUnitText,path,0,0, paint);

		canvas.restore();
	}
	private void drawXYAxis(Canvas canvas,Paint paint) {
		canvas.save();
		canvas.drawLine(xAxisStartPosition, yAxisEndPosition, xAxisEndPosition, yAxisEndPosition, paint);
		canvas.drawLine(xAxisStartPosition, yAxisStartPosition, xAxisStartPosition, yAxisEndPosition, paint);
		canvas.restore();
	}
	/**
	 * The incoming values are copied into the view's own lists, so later changes to the caller's
	 * lists don't alter the chart. A null argument makes addAll throw, which is printed, and any
	 * list that was already cleared stays empty.
	 */
	public void setListData(List<Float> up,List<Float> down,boolean isWan){
		try {
			if (listUp != null) {
				listUp.clear();
			}else {
				listUp = new ArrayList<Float>();				
			}
			if (listDown != null) {
				listDown.clear();
			}else {
				listDown = new ArrayList<Float>();
			}
			listUp.addAll(up);
			listDown.addAll(down);
			calculateSmoothness(listUp,listDown);
			// With isWan false, the Y scale keeps the current unit. Empty lists also keep it.
			if (isWan) {
				if (listUp!=null&&listUp.size()>0&&listDown!=null&&listDown.size()>0) {
					compareListMax(listUp,listDown);
				}
			}
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * For example [10, 20, 30] gives 20. Empty or null input gives 0.
	 */
	private void calculateSmoothness(List<Float> listUp,List<Float> listDown) {
		try {
			if (listUp!=null&&listUp.size()>0) {
				float sum = 0;
				for (int i = 0; i < listUp.size(); i++) {
					sum += listUp.get(i);
				}
				upSmoothness = sum/listUp.size();
			}else {
				upSmoothness = 0F;
			}
			
			if (listDown!=null&&listDown.size()>0) {
				float sum = 0;
				for (int t = 0; t < listDown.size(); t++) {
					sum += listDown.get(t);
				}
				downSmoothness = sum/listDown.size();
			}else {
				downSmoothness = 0F;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The loop bound comes from listUp, and listDown is read at the same index. Both maxima start
	 * at 0, so all-negative data falls into the smallest scale.
	 */
	private void compareListMax(List<Float> listUp,List<Float> listDown) {
		float maxUp = 0F;
		float maxDown = 0F;
		for (int i = 0; i < listUp.size(); i++) {	
			if (maxUp <= listUp.get(i)) {
				maxUp = listUp.get(i);			
			}
			if (maxDown <= listDown.get(i)) {
				maxDown = listDown.get(i);
			}
		}
		if (maxUp>=maxDown) {
			setUnitDynamic(maxUp);
		}else{
			setUnitDynamic(maxDown);
		}
	}
	/**
	 * Picks the first bound at or above max and spreads it over (yAxisPointSum-1) steps. For
	 * example, max 300 with 5 points gives 400/4 = 100, so the labels read 0 to 400. Integer
	 * division truncates uneven splits, for example 100/6 = 16. A max above 8000 leaves unit
	 * unchanged.
	 */
	private void setUnitDynamic(float max) {
		if (max<=100) {
			unit = 100/(yAxisPointSum-1);
		}else if (max<=200) {
			unit = 200/(yAxisPointSum-1);
		}else if (max<=400) {
			unit = 400/(yAxisPointSum-1);
		}else if (max<=800) {
			unit = 800/(yAxisPointSum-1);
		}else if (max<=1200) {
			unit = 1200/(yAxisPointSum-1);
		}else if (max<=1600) {
			unit = 1600/(yAxisPointSum-1);
		}else if (max<=2000) {
			unit = 2000/(yAxisPointSum-1);
		}else if (max<=2400) {
			unit = 2400/(yAxisPointSum-1);
		}else if (max<=2800) {
			unit = 2800/(yAxisPointSum-1);
		}else if (max<=3200) {
			unit = 3200/(yAxisPointSum-1);
		}else if (max<=3600) {
			unit = 3600/(yAxisPointSum-1);
		}else if (max<=4000) {
			unit = 4000/(yAxisPointSum-1);
		}else if (max<=8000) {
			unit = 8000/(yAxisPointSum-1);
		}
	}

	/**
	 * 方法:绘制上行下行曲线
	 * @param psUp 上行点集合
	 * @param psDown 下行点集合
	 * @param canvas
	 */
	private void drawUpDownCurves(final PointXYAxis[] psUp,final PointXYAxis[] psDown, Canvas canvas) {
		//上行画笔
		Paint linePaintUp = new Paint();
		linePaintUp.setAntiAlias(true);   //抗锯齿
		// The curve stroke is in raw pixels and is not multiplied by density, unlike the axes.
		linePaintUp.setStrokeWidth(xyAxisLineWidth);
		linePaintUp.setColor(Color.YELLOW);
		linePaintUp.setStyle(Paint.Style.STROKE); // 画线模式

		// The 60 px corner radius rounds each joint, so the polyline looks like a smooth curve.
		linePaintUp.setPathEffect(new CornerPathEffect(60));
		
		//下行画笔
		Paint linePaintDown = new Paint();
		linePaintDown.setAntiAlias(true);   //抗锯齿
		linePaintDown.setStrokeWidth(xyAxisLineWidth);
		linePaintDown.setColor(Color.GREEN);
		linePaintDown.setStyle(Paint.Style.STROKE); // 画线模式

		linePaintDown.setPathEffect(new CornerPathEffect(60));
		int s = psUp.length;
		Path pathUp = new Path();
		Path pathDown = new Path();
		if (s>1) {
			pathUp.moveTo(psUp[0].x, psUp[0].y);
			pathDown.moveTo(psDown[0].x, psDown[0].y);
			for (int t = 1; t < psUp.length; t++) {
				pathUp.lineTo(psUp[t].x,psUp[t].y);
				pathDown.lineTo(psDown[t].x,psDown[t].y);
			}
			canvas.drawPath(pathUp, linePaintUp);  
			canvas.drawPath(pathDown, linePaintDown);  
		}
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(10*screenDensity);

		String textSmooth1 = "Smoothness: ";
		String textSmooth2 = " "+numFormat.format(upSmoothness);
		String textSmooth3 = "   "+numFormat.format(downSmoothness)+"   ";
		String textSmooth4 = "  KB/";
		String textSmooth5 = "    KB";
		// The caption reads label, up mean, "KB/", down mean, "KB". It is right-aligned to the X
		// axis end by the width of the joined string, with its baseline on the plot top.
		String textSmooth = textSmooth1+textSmooth2+textSmooth4+textSmooth3+textSmooth5;
		
		Rect rect1 = new Rect();
		Rect rect2= new Rect();
		Rect rect3= new Rect();
		Rect rect4= new Rect();
		Rect rect5= new Rect();
		Rect rect = new Rect();
		textPaint.getTextBounds(textSmooth1, 0, textSmooth1.length(), rect1);
		textPaint.getTextBounds(textSmooth2, 0, textSmooth2.length(), rect2);
		textPaint.getTextBounds(textSmooth3, 0, textSmooth3.length(), rect3);
		textPaint.getTextBounds(textSmooth4, 0, textSmooth4.length(), rect4);
		textPaint.getTextBounds(textSmooth5, 0, textSmooth5.length(), rect5);
		textPaint.getTextBounds(textSmooth, 0, textSmooth.length(), rect);
		canvas.drawText(textSmooth1, xAxisEndPosition-rect.width(), yAxisStartPosition, textPaint);
		
		textPaint.setColor(Color.YELLOW);
		// Each piece is drawn at the caption start plus the widths of the pieces before it, so the
		// colours change inside one line.
		canvas.drawText(textSmooth2, xAxisEndPosition-rect.width()+rect1.width(), yAxisStartPosition, textPaint);
		
		textPaint.setColor(Color.WHITE);
		canvas.drawText(textSmooth4, xAxisEndPosition-rect.width()+rect1.width()+rect2.width(), yAxisStartPosition, textPaint);
		
		textPaint.setColor(Color.GREEN);
		canvas.drawText(textSmooth3, xAxisEndPosition-rect.width()+rect1.width()+rect2.width()+rect4.width(), yAxisStartPosition, textPaint);
		
		textPaint.setColor(Color.WHITE);
		canvas.drawText(textSmooth5, xAxisEndPosition-rect.width()+rect1.width()+rect2.width()+rect4.width()+rect3.width(), yAxisStartPosition, textPaint);
		
	}
	/**
	 * 方法：计算坐标系XY轴的start和end
	 */
	private void calculateXYAxisStartEndPosition() {
		// Margins are 65dp left, half that on the right, 25dp top and 50dp bottom. For example, at
		// density 2 and width 1000, the X axis runs from 130 to 935, a length of 805.
		xAxisStartPosition = yAxisToLeftBoundSpace*screenDensity;
		xAxisEndPosition = measureWidth - (yAxisToLeftBoundSpace*screenDensity)/2;
		yAxisStartPosition = (xAxisToBottomBoundSpace*screenDensity)/2;
		yAxisEndPosition = measureHeight - xAxisToBottomBoundSpace*screenDensity;
		xAxisLength = xAxisEndPosition - xAxisStartPosition;
		yAxisLength = yAxisEndPosition - yAxisStartPosition;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is stored in fields for calculateXYAxisStartEndPosition. AT_MOST takes the full
		// offered size just like EXACTLY, and UNSPECIFIED uses the screen size.
		measureWidth = measureWidth(widthMeasureSpec);
		measureHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measureWidth,measureHeight);
	}	
	private int measureWidth(int measureSpec) {
		int result = 0;
		int mode = View.MeasureSpec.getMode(measureSpec);
		int size = View.MeasureSpec.getSize(measureSpec);
		if (mode == View.MeasureSpec.EXACTLY) {
			result = size; 
		} else if (mode == View.MeasureSpec.AT_MOST) {
			result = size;
		} else if (mode == View.MeasureSpec.UNSPECIFIED) {
			result = screenWidth;
		} 
		return result;
	}
	private int measureHeight(int measureSpec) {
		int result = 0;
		int mode = View.MeasureSpec.getMode(measureSpec);
		int size = View.MeasureSpec.getSize(measureSpec);
		if (mode == View.MeasureSpec.EXACTLY) {
			result = size;
		} else if (mode == View.MeasureSpec.AT_MOST) {
			result = size;
		} else if (mode == View.MeasureSpec.UNSPECIFIED) {
			result = screenHeight;
		}
		return result;
	}


	/**
	 * One chart point in canvas pixels.
	 */
	class PointXYAxis{
		float x;
		float y;
	}

}
