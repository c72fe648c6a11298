/*
 * Parses an update descriptor XML stream into UpdateManager's maps: each router element under the
 * root becomes a field map in routermap, and each android element becomes one in androidmap. Only
 * direct children of the root are examined, and within those only element children whose tags
 * match the known field names. Other tags and text nodes are ignored. routermap is cleared first
 * but androidmap is not, so android entries from earlier calls stay until the same version
 * replaces them. A parse failure is printed and swallowed, leaving whatever entries were added
 * before it.
 */
package com.galletix;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseXmlService {
	
	public void parseXml(InputStream inStream) throws Exception 
	{
			UpdateManager.routermap.clear();
			try {
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        // keep external entities out where the parser supports it
		        try {
		        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        } catch (Exception e) {
		        	// An unsupported feature lands here; parsing still goes on with the factory's
		        	// default settings.
		        	e.printStackTrace();
		        }
		        DocumentBuilder builder = factory.newDocumentBuilder();
		        
		        Document document = builder.parse(inStream);
		        
		        Element root = document.getDocumentElement();
		        NodeList childNodes = root.getChildNodes();
		        
		        for(int j=0 ;j<childNodes.getLength(); j++) {
		        	Node childNode = childNodes.item(j);
		        	
		        	if("router".equals(childNode.getNodeName())) {
		        		NodeList childrouter = childNode.getChildNodes();
		
		        		HashMap<String, String> routmap = new HashMap<String, String>();
		        		// Both start empty. A router with no version tag is skipped, and one with
		        		// no machinetype still gets a key that ends in the separator.
		        		String r_version = "";
		        		String r_name = "";
		        		for (int ro_no = 0; ro_no < childrouter.getLength(); ro_no++) {
                            Node childNode_ro = childrouter.item(ro_no);
                            if (childNode_ro.getNodeType() == Node.ELEMENT_NODE) {
                            	Element childElement = (Element) childNode_ro;
                            	
                            	if ("version".equals(childElement.getNodeName())) {
                            		routmap.put("version", childElement.getTextContent());
                            		r_version = childElement.getTextContent();
                            	} else if ("name".equals(childElement.getNodeName())) {
                            		routmap.put("name", childElement.getTextContent());
                            	} else if ("url".equals(childElement.getNodeName())) {
                            		routmap.put("url", childElement.getTextContent());
                            	} else if ("content".equals(childElement.getNodeName())) {
                            		routmap.put("content", childElement.getTextContent());
                            	} else if ("lastupdatetime".equals(childElement.getNodeName())) {
                            		routmap.put("lastupdatetime", childElement.getTextContent());
                            	} else if ("machinetype".equals(childElement.getNodeName())) {
                            		// The machinetype is stored in the map and also kept for
                            		// building the routermap key.
                            		r_name = childElement.getTextContent();
                            		routmap.put("machinetype", r_name);
                            	} else if ("md5".equals(childElement.getNodeName())) {
                            		routmap.put("md5", childElement.getTextContent());
                            	}else if ("forceupdate".equals(childElement.getNodeName())) {
                            		routmap.put("forceupdate", childElement.getTextContent());
                            	}
                            } 
                    	}
		        		// The key is the version, then "~!@#", then the upper-cased machinetype;
		        		// for example, version "2" and machinetype "ab" give "2~!@#AB". A later
		        		// router with the same pair replaces the earlier map.
		        		if(!"".equals(r_version))
		        			UpdateManager.routermap.put(r_version+"~!@#"+r_name.toUpperCase(), routmap);

		        	}
		        	if("android".equals(childNode.getNodeName())) {
		        		
		        		NodeList childrouter = childNode.getChildNodes();
		        		HashMap<String, String> andrmap = new HashMap<String, String>();
		        		String and_version = "";
		        		for (int ro_no = 0; ro_no < childrouter.getLength(); ro_no++) {
                    		Node childNode_ro = childrouter.item(ro_no);
                    		if (childNode_ro.getNodeType() == Node.ELEMENT_NODE) {
                            	Element childElement = (Element) childNode_ro;

                            	if ("version".equals(childElement.getNodeName())) {
									// Appending "" turns a null text into the string "null". The
									// version is also kept separately for the androidmap key.
									andrmap.put("version",childElement.getTextContent() + "");
									and_version = childElement.getTextContent() + "";
                            	} else if ("name".equals(childElement.getNodeName())) {
                            		andrmap.put("name",childElement.getTextContent() + "");
                            	} else if ("url".equals(childElement.getNodeName())) {
                            		andrmap.put("url",childElement.getTextContent() + "");
                            	} else if ("content".equals(childElement.getNodeName())) {
                            		andrmap.put("content",childElement.getTextContent() + "");
                            	} else if ("lastupdatetime".equals(childElement.getNodeName())) {
                            		andrmap.put("lastupdatetime",childElement.getTextContent() + "");
                            	}else if ("forceupdate".equals(childElement.getNodeName())) {
									andrmap.put("forceupdate",childElement.getTextContent() + "");
								}
                            	// This put runs after every element once a version has been seen,
                            	// always with the same andrmap object. Fields read after the
                            	// version therefore still appear in the stored map. A later
                            	// android element with the same version replaces it.
                            	if(!"".equals(and_version))
			        				UpdateManager.androidmap.put(and_version, andrmap);
                    		}
                		}
		        		
		        	}
		        }
			  } catch (Exception e) {
				   e.printStackTrace();
			  }
			  
	}
}
