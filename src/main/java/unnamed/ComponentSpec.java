/*
 * Holds one UI component's description: ids, type codes, two layout rectangles, text, font,
 * images, padding and visibility flags. The constructor sets the defaults and parseJson overwrites
 * them from a JSON string. parseJson only touches fields whose keys are present, so it lays new
 * input over earlier values rather than resetting them. The frame and position rectangles are
 * inner objects created once per instance. copyFrom writes into them field by field, while data
 * and extra end up shared between the two specs.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ComponentSpec 
{
	/**
	 * All three start at -1. parseJson sets uiId and parentUiId from the "uiId" and "pUiId" keys,
	 * and within this class only copyFrom changes uiIndex.
	 */
	public int uiId;
	public int parentUiId;
	public int uiIndex;
	
    public int uiType;
	public int uiCompType;
	/**
	 * Starts true. parseJson clears it for the button, label and image-view component types unless
	 * a "mainview" key sets it again.
	 */
	public boolean mainView;
	public boolean webContent;
	/**
	 * Opaque objects set through the setters; copyFrom copies the references, so both specs then
	 * point at the same objects.
	 */
	public Object data;
	public Object extra;
	
	/**
	 * Created in the constructor, with defaults from the inner classes' initializers: 800x76 for
	 * frame and 480x76 for position, both at the origin.
	 */
	public FrameBounds frame;
	public PosBounds position;

	public String text;
	/**
	 * Whole numbers only; parseJson truncates fractional input, so "4.9" becomes 4.
	 */
	public int paddingLeft = 0;
	public int paddingRight = 0;
	public int paddingTop = 0;
	public int paddingBottom = 0;
	
	public static int TYPE_NONE 	= 0;
	public static int TYPE_FIRST 	= 1;
	public static int TYPE_SECOND 	= 2;
	public static int TYPE_TEN 		= 10;
	/**
	 * parseJson compares _uiCompType against these three to decide that a component is not a main
	 * view.
	 */
	public static int TYPE_BUTTON 	= 11;
	public static int TYPE_LABEL 	= 12;
	public static int TYPE_IMAGE_VIEW = 13;
	
	/**
	 * Defaults to 10. fontName alone stays null while the other strings start empty, so code
	 * reading it has to allow for null.
	 */
	public int fontSize;
	public String fontName;
	public String bgColor;
	public String fontColor;
	public String bgImage;
	/**
	 * parseJson only ever sets the style flags to true and never clears them, so a repeated parse
	 * keeps styles from earlier input.
	 */
	public boolean italic;
	public boolean bold;
	public boolean underline;
	public boolean strikethrough;
	public String normalImage;
	public String focusedImage;
	public String disabledImage;
	public String textAlignment;
	
	public boolean hidden;
	public boolean disabled;
	
    public boolean isMainView() 
    {
    	return mainView;
    }
    
    public Object getData() 
    {
    	return data;
    }
    
    public Object getExtra() 
    {
    	return extra;
    }

    public void setData(Object data) 
    {
    	this.data = data;
    }
    
    public void setExtra(Object extra) 
    {
    	this.extra = extra;
    }
    
    public boolean isWebContent() 
    {
    	return webContent;
    }
    
    /**
     * One-way here; only parseJson or copyFrom can make webContent false again.
     */
    public void enableWebContent() 
    {
    	this.webContent = true;
    }
    
    public void setParentUiId(int uiId) 
    {
    	this.parentUiId = uiId;
    }
    
    public int getUiType() 
    {
    	return uiType;
    }
    
    public int getUiCompType() 
    {
    	return uiCompType;
    }
    
    public boolean isHidden() 
    {
    	return hidden;
    }
    
    public boolean isDisabled() 
    {
    	return disabled;
    }
    
    /**
     * The rectangles are built here because, as non-static inner classes, they need this instance
     * as their enclosing object.
     */
    public ComponentSpec()
	{
		uiId = -1;
		parentUiId = -1;
		uiIndex = -1;
		
		uiType = -1;
		uiCompType = -1;
		mainView = true;
		webContent = false;
		
		data = null;
		extra = null;
		
		frame = new FrameBounds();
		position = new PosBounds();

		text = "";
		paddingLeft = 0;
		paddingRight = 0;
		paddingTop = 0;
		paddingBottom = 0;
				
		fontSize = 10;
		fontName = null;
		bgColor = "";
		fontColor = "";
		bgImage = "";
		italic = false;
		bold = false;
		underline = false;
		strikethrough = false;
		normalImage = "";
		focusedImage = "";
		disabledImage = "";
		textAlignment = "";
		
		hidden = false;
		disabled = false;
	}
	
	/**
	 * Returns false only for an empty string or "undefined", and a null argument throws
	 * NullPointerException. Any other input returns true, even when a JSONException stops parsing
	 * partway: the trace is printed and fields set before the failing key keep their new values.
	 */
	public boolean parseJson(String content)
	{
		if (content.equals("") || content.equals("undefined"))
		{
			return false;
		}

		String strVal = "";
		
		try 
  		{    			
			// Content whose top-level value is not an object makes this cast throw
			// ClassCastException, which the catch below does not handle.
			JSONObject jsonObj = (JSONObject)new JSONTokener(content).nextValue();
			
			if(jsonObj.has("uiId"))
            {    
            	// Ids and types are read as strings and parsed, so a non-integer value throws
            	// NumberFormatException, which is not caught.
            	uiId = Integer.parseInt(jsonObj.getString("uiId"));
            }
			
			if(jsonObj.has("pUiId"))
            {    
            	parentUiId = Integer.parseInt(jsonObj.getString("pUiId"));
            }
			if(jsonObj.has("_uiType"))
            {    
            	uiType = Integer.parseInt(jsonObj.getString("_uiType"));
            }
			if(jsonObj.has("_uiCompType"))
            {    
            	uiCompType = Integer.parseInt(jsonObj.getString("_uiCompType"));
            	// This runs before the "mainview" key is read, so an explicit value there wins:
            	// {"_uiCompType":"11","mainview":"true"} leaves mainView true.
            	if(uiCompType == TYPE_BUTTON || uiCompType == TYPE_LABEL || uiCompType == TYPE_IMAGE_VIEW)
            	{
            		mainView = false;
            	}
            }
			if(jsonObj.has("webcontent"))
            {    
            	// Boolean.parseBoolean gives true only for "true" in any letter case; any other
            	// text gives false.
            	webContent = Boolean.parseBoolean(jsonObj.getString("webcontent"));
            }
			if(jsonObj.has("mainview"))
            {    
            	mainView = Boolean.parseBoolean(jsonObj.getString("mainview"));
            }
			if(jsonObj.has("text"))
            {    
            	text = jsonObj.getString("text");
            }
			if(jsonObj.has("btnImgFocused"))
            {    
            	focusedImage = jsonObj.getString("btnImgFocused");
            }
			if(jsonObj.has("btnImgNormal"))
            {    
            	normalImage = jsonObj.getString("btnImgNormal");
            }
			if(jsonObj.has("btnImgDisabled"))
            {    
            	disabledImage = jsonObj.getString("btnImgDisabled");
            }
			if(jsonObj.has("bgImage"))
            {    
            	bgImage = jsonObj.getString("bgImage");
            }
			if(jsonObj.has("bgColor"))
            {    
            	bgColor = jsonObj.getString("bgColor");
            }
			
			if(jsonObj.has("padding"))
            {    
            	// The nested value's string form is parsed again as its own JSON object. The same
            	// pattern serves font, l and p below.
            	strVal = jsonObj.getString("padding");
    			JSONObject childObj = (JSONObject)new JSONTokener(strVal).nextValue();
    			if(childObj.has("left"))
                {    
    				// Parsing as double and then casting truncates toward zero, so "12.7" gives 12
    				// and "-3.9" gives -3.
    				paddingLeft = (int) Double.parseDouble(childObj.getString("left"));
                }
    			if(childObj.has("right"))
                {    
    				paddingRight = (int) Double.parseDouble(childObj.getString("right"));
                }
    			if(childObj.has("top"))
                {    
    				paddingTop = (int) Double.parseDouble(childObj.getString("top"));
                }
    			if(childObj.has("bottom"))
                {    
    				paddingBottom = (int) Double.parseDouble(childObj.getString("bottom"));
                }
            }
			
			if(jsonObj.has("textAlignment"))
            {    
            	textAlignment = jsonObj.getString("textAlignment");
            }
			if(jsonObj.has("hidden"))
            {    
            	hidden = Boolean.parseBoolean(jsonObj.getString("hidden"));
            }
			if(jsonObj.has("disabled"))
            {    
            	disabled = Boolean.parseBoolean(jsonObj.getString("disabled"));
            }
			
			if(jsonObj.has("font"))
            {    
            	strVal = jsonObj.getString("font");
    			JSONObject childObj = (JSONObject)new JSONTokener(strVal).nextValue();
    			if(childObj.has("size"))
                {    
    				fontSize = (int) Double.parseDouble(childObj.getString("size"));
                }
    			if(childObj.has("name"))
                {    
    				fontName = childObj.getString("name");
                }
    			if(childObj.has("color"))
                {    
    				fontColor = childObj.getString("color");
                }
    			if(childObj.has("style"))
                {
    				// Tokens are split on a comma followed by exactly one space. So "bold, italic"
    				// sets both flags, while "bold,italic" stays one token and sets neither;
    				// unknown words are ignored.
    				String delims = ", ";
    				strVal = childObj.getString("style");
    				String[] tokens = strVal.split(delims);
    				for (int i=0; i<tokens.length; i++)
    				{
    					if(tokens[i].equalsIgnoreCase("italic"))
    						italic = true;
    					else if(tokens[i].equalsIgnoreCase("bold"))
    						bold = true;
    					else if(tokens[i].equalsIgnoreCase("underline"))
    						underline = true;
    					else if(tokens[i].equalsIgnoreCase("strikethrough"))
    						strikethrough = true;
    				}    				
                }
            }

			// l fills frame and p fills position. Each of x, y, w and h is optional and keeps its
			// prior value when absent.
			if(jsonObj.has("l"))
            {    
            	strVal = jsonObj.getString("l");
    			JSONObject childObj = (JSONObject)new JSONTokener(strVal).nextValue();
    			if(childObj.has("x"))
                {    
    				frame.x = (int) Double.parseDouble(childObj.getString("x"));
                }
    			if(childObj.has("y"))
                {    
    				frame.y = (int) Double.parseDouble(childObj.getString("y"));
                }
    			if(childObj.has("w"))
                {    
    				frame.width = (int) Double.parseDouble(childObj.getString("w"));
                }
    			if(childObj.has("h"))
                {    
    				frame.height = (int) Double.parseDouble(childObj.getString("h"));
                }
    			
            }
			if(jsonObj.has("p"))
            {    
            	strVal = jsonObj.getString("p");
    			JSONObject childObj = (JSONObject)new JSONTokener(strVal).nextValue();
    			if(childObj.has("x"))
                {    
    				position.x = (int) Double.parseDouble(childObj.getString("x"));
                }
    			if(childObj.has("y"))
                {    
    				position.y = (int) Double.parseDouble(childObj.getString("y"));
                }
    			if(childObj.has("w"))
                {    
    				position.width = (int) Double.parseDouble(childObj.getString("w"));
                }
    			if(childObj.has("h"))
                {    
    				position.height = (int) Double.parseDouble(childObj.getString("h"));
                }
    			
            }
			
  		}
  		catch (JSONException jex)
  		{
  			jex.printStackTrace();
  		}		  		
		
		return true;
	}
	
	public int getUiId() 
	{
		return uiId;
	}

	public int getParentUiId() 
	{
		return parentUiId;
	}
	
	public class FrameBounds 
	{
		public int x = 0;
		public int y = 0;
		public int width = 800;
		public int height = 76;		
	}
	
	public class PosBounds 
	{
		public int x = 0;
		public int y = 0;
		public int width = 480;
		public int height = 76;		
	}

	/**
	 * Requires spec, and the frame and position of both specs, to be non-null. Rectangle values
	 * are copied into this object's own frame and position, so later edits to spec's rectangles do
	 * not reach this one.
	 */
	public void copyFrom(ComponentSpec spec) 
	{
		this.uiId = spec.uiId; 
		this.parentUiId = spec.parentUiId;
		this.uiIndex = spec.uiIndex;
		
		this.uiType = spec.uiType;
		this.uiCompType = spec.uiCompType;
		this.mainView = spec.mainView;
		this.webContent = spec.webContent;
		this.data = spec.data;
		this.extra = spec.extra;
		
		this.frame.x = spec.frame.x;	
		this.frame.y = spec.frame.y;	
		this.frame.width = spec.frame.width;	
		this.frame.height = spec.frame.height;	
		this.position.x = spec.position.x;	
		this.position.y = spec.position.y;	
		this.position.width = spec.position.width;	
		this.position.height = spec.position.height;	

		this.text = spec.text;
		this.fontSize = spec.fontSize;
		this.fontName = spec.fontName;
		this.bgColor = spec.bgColor;
		this.fontColor = spec.fontColor;
		this.bgImage = spec.bgImage;
		this.italic = spec.italic;
		this.bold = spec.bold;
		this.underline = spec.underline;
		this.strikethrough = spec.strikethrough;
		this.normalImage = spec.normalImage;
		this.focusedImage = spec.focusedImage;
		this.disabledImage = spec.disabledImage;
		this.textAlignment = spec.textAlignment;
		this.paddingLeft = spec.paddingLeft;
		this.paddingRight = spec.paddingRight;
		this.paddingTop = spec.paddingTop;
		this.paddingBottom = spec.paddingBottom;

		this.hidden = spec.hidden;
		this.disabled = spec.disabled;
	}

}
