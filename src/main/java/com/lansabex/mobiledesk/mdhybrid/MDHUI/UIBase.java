/*
 * Holds the layout and style description of one UI element, filled by parsing a JSON options
 * string in setValue and read back through getters. setValue merges rather than resets: only keys
 * present in the JSON overwrite fields, so repeated calls accumulate and absent keys keep their
 * defaults or earlier values. Geometry is kept separately for landscape and portrait in two inner
 * holder objects created by the constructor, which setValue and copyData write into field by
 * field. copyData makes this object mirror another, sharing the two attached view objects by
 * reference.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHUI;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UIBase {

    /*//////////////////////////////////////////////////////////
     * MEMBER VAL
     *//////////////////////////////////////////////////////////
    // UIBase Value
    private int nPid = -1;
    /**
     * Parent id, written either by setParent or by the "pUiId" key in setValue, whichever runs
     * last.
     */
    private int nPPid = -1;
    private int callbackId = -1;    //not currently used
    /**
     * Compared against the UITYPE_* constants; holds whatever integer "_uiType" carried, with no
     * range check.
     */
    private int nUIType = -1;
    private int nUIComType = -1;
    /**
     * Starts true, is forced false by setValue for component types 11, 12 and 13, and can then be
     * overridden by an explicit "mainview" key.
     */
    private boolean bSuperView = true;  //not set mainview="true" for BUTTON, LABEL, and IMAGEVIEW components.
    private boolean bContentWeb = false;

    // OBJECT
    private Object mLandscapeObject = null;
    private Object mPortraitObject = null;

    private Landscape mLandscape;
    private Portrait mPortrait;

    /**
     * Unlike the font name and user font path, which start null, the text and the other style
     * strings start as empty strings.
     */
    private String strText = "";    //label text
    private int nPaddingLeft = 0;
    private int nPaddingRight = 0;
    private int nPaddingTop = 0;
    private int nPaddingBottom = 0;

    // UI Type from Framework
    public static final int UITYPE_NONE = 0;
    public static final int UITYPE_CONTAINER = 1;
    public static final int UITYPE_COMPONENT = 2;

    /**
     * Component subtypes, matched against the parsed "_uiCompType" value; the button, label and
     * image view codes are the ones that clear bSuperView.
     */
    public static final int UICOMPTYPE_NONE = 10;
    public static final int UICOMPTYPE_BUTTON = 11;
    public static final int UICOMPTYPE_LABLE = 12;
    public static final int UICOMPTYPE_IMAGEVIEW = 13;

    private int nFontSize = 10;
    private String strFontName = null;
    private String strUserFontPath = null;
    private String strBackgroundColor = "";
    private String strFontColor = "";
    private String strBackgroundImage = "";
    private boolean bItalic = false;
    private boolean bBold = false;
    private boolean bUnderline = false;
    private boolean bStrikethrough = false;
    private String strNormalImage = "";
    private String strFocusedImage = "";
    private String strDisabledImage = "";
    private String strTextAlignment = "";
    private boolean bHidden = false;
    private boolean bDisabled = false;

    /**
     * Prefix joined to a non-empty font path from the JSON, so a path of "fonts/a.ttf" is stored
     * as "www/fonts/a.ttf".
     */
    private static final String UIDEFAULT_ROOTPATH = "www/";       //root directory prefixed to user font paths : "www/file.ttf"

    /*//////////////////////////////////////////////////////////
     * CONSTRUCTOR
     *//////////////////////////////////////////////////////////

    public UIBase()
    {
        super();
        // Both holders must exist before setValue or copyData runs, since both write into their
        // fields directly without null checks.
        mLandscape = new Landscape();
        mPortrait = new Portrait();
    }

    /*//////////////////////////////////////////////////////////
     * GETTER / SETTER
     *//////////////////////////////////////////////////////////
    public boolean isSuperView()
    {
        return bSuperView;
    }

    // OBJECT
    public Object getLandscapeObject()
    {
        return mLandscapeObject;
    }

    public Object getPortraitObject()
    {
        return mPortraitObject;
    }

    /**
     * The view slots take any object and overwrite the earlier reference without checks.
     */
    public void setLandscapeObject(Object obj)
    {
        mLandscapeObject = obj;
    }

    public void setPortraitObject(Object obj)
    {
        mPortraitObject = obj;
    }

    // Web content item
    public boolean isContentWeb() {
        return bContentWeb;
    }

    // Marks this item as web content
    public void setContentWeb() {
        bContentWeb = true;
    }

    public void setParent(int nParentID)
    {
        nPPid = nParentID;
    }

    public int getUIType()
    {
        return nUIType;
    }

    public int getComponentType()
    {
        return nUIComType;
    }

    public String getStrText()
    {
        return strText;
    }

    public int getPaddingLeft()
    {
        return nPaddingLeft;
    }

    public int getPaddingRight()
    {
        return nPaddingRight;
    }

    public int getPaddingTop()
    {
        return nPaddingTop;
    }

    public int getPaddingBottom()
    {
        return nPaddingBottom;
    }


    /**
     * Returns the live holder, so changes made through it are seen by this object and by later
     * copyData calls that copy from it.
     */
    public Landscape getLandscape()
    {
        return mLandscape;
    }

    public Portrait getPortrait()
    {
        return mPortrait;
    }

    public int getFontSize()
    {
        return nFontSize;
    }

    public String getFontName()
    {
        return strFontName;
    }

    /**
     * Null until setValue sees a non-empty font path, so callers must handle null here and in
     * getFontName.
     */
    public String getUserFontPath()
    {
        return strUserFontPath;
    }

    public String getBackgroundColor()
    {
        return strBackgroundColor;
    }

    public String getFontColor()
    {
        return strFontColor;
    }

    public String getBackgroundImage()
    {
        return strBackgroundImage;
    }

    public String getNormalImage()
    {
        return strNormalImage;
    }

    public String getFocusedImage()
    {
        return strFocusedImage;
    }

    public String getDisabledImage()
    {
        return strDisabledImage;
    }

    public String getTextAlignment()
    {
        return strTextAlignment;
    }

    public boolean isItalic()
    {
        return bItalic;
    }

    public boolean isBold()
    {
        return bBold;
    }

    public boolean isUnderline()
    {
        return bUnderline;
    }

    public boolean isStrikethrough()
    {
        return bStrikethrough;
    }

    public boolean isHidden()
    {
        return bHidden;
    }

    public boolean isDisabled()
    {
        return bDisabled;
    }

    /*//////////////////////////////////////////////////////////
     * MEMBER FUNC
     *//////////////////////////////////////////////////////////

    public boolean setValue(String jsonOptions)
    {
        if("".equals(jsonOptions) || "undefined".equals(jsonOptions))
        {
            return false;
        }

        try
        {
            JSONObject jsonObj = (JSONObject) new JSONTokener(jsonOptions).nextValue();

            if (jsonObj.has("uiId"))
            {
                // Ids and types are read as text and converted with Integer.parseInt. A
                // non-integer value such as "1.5" throws NumberFormatException, which propagates
                // out of this method.
                nPid = Integer.parseInt(jsonObj.getString("uiId"));
            }
            if (jsonObj.has("pUiId"))
            {
                nPPid = Integer.parseInt(jsonObj.getString("pUiId"));
            }
            if (jsonObj.has("_uiType"))
            {
                nUIType = Integer.parseInt(jsonObj.getString("_uiType"));
            }
            if (jsonObj.has("_uiCompType"))
            {
                nUIComType = Integer.parseInt(jsonObj.getString("_uiCompType"));
                // Button (11), label (12) and image view (13) components drop the superview flag
                // by default; a container or any other code leaves it as it was.
                if (nUIComType == UICOMPTYPE_BUTTON || nUIComType == UICOMPTYPE_LABLE || nUIComType == UICOMPTYPE_IMAGEVIEW)
                {
                    bSuperView = false;     //not set a mainview="true" for BUTTON, LABEL, and IMAGEVIEW components.
                }


            }

            // Web content item
            if (jsonObj.has("webcontent")) {
                bContentWeb = Boolean.parseBoolean(jsonObj.getString("webcontent"));
            }

            // Superview flag
            if (jsonObj.has("mainview")) {
                bSuperView = Boolean.parseBoolean(jsonObj.getString("mainview"));
            }

            if (jsonObj.has("text"))
            {
                strText = jsonObj.getString("text");
            }

            //
            // UI Image
            //
            if (jsonObj.has("btnImgFocused"))
            {
                strFocusedImage = jsonObj.getString("btnImgFocused");
            }
            if (jsonObj.has("btnImgNormal"))
            {
                strNormalImage = jsonObj.getString("btnImgNormal");
            }
            if (jsonObj.has("btnImgDisabled"))
            {
                strDisabledImage = jsonObj.getString("btnImgDisabled");
            }
            if (jsonObj.has("bgImage"))
            {
                strBackgroundImage = jsonObj.getString("bgImage");
            }
            if (jsonObj.has("bgColor"))
            {
                strBackgroundColor = jsonObj.getString("bgColor");
            }

            if (jsonObj.has("padding"))
            {
                // The nested object is fetched as text and parsed again with its own tokener; a
                // value that is not a JSON object fails the cast as above.
                String strPadding = jsonObj.getString("padding");

                JSONObject jsonPadding = (JSONObject) new JSONTokener(strPadding).nextValue();
                if (jsonPadding.has("left"))
                {
                    // Values are parsed as doubles and narrowed to int, which truncates toward
                    // zero ("12.7" gives 12, "-3.9" gives -3). Non-numeric text throws
                    // NumberFormatException, which is not a JSONException and so leaves the
                    // method.
                    nPaddingLeft = (int) Double.parseDouble(jsonPadding.getString("left"));
                }
                if (jsonPadding.has("right"))
                {
                    nPaddingRight = (int) Double.parseDouble(jsonPadding.getString("right"));
                }
                if (jsonPadding.has("top"))
                {
                    nPaddingTop = (int) Double.parseDouble(jsonPadding.getString("top"));
                }
                if (jsonPadding.has("bottom"))
                {
                    nPaddingBottom = (int) Double.parseDouble(jsonPadding.getString("bottom"));
                }
            }

            if (jsonObj.has("textAlignment"))
            {
                strTextAlignment = jsonObj.getString("textAlignment");
            }
            if (jsonObj.has("hidden"))
            {
                // Both flags follow Boolean.parseBoolean, so a value such as "yes" or "1" clears
                // them rather than setting them.
                bHidden = Boolean.parseBoolean(jsonObj.getString("hidden"));
            }
            if (jsonObj.has("disabled"))
            {
                bDisabled = Boolean.parseBoolean(jsonObj.getString("disabled"));
            }

            if (jsonObj.has("font"))
            {
                String strFont = jsonObj.getString("font");

                JSONObject jsonFont = (JSONObject) new JSONTokener(strFont).nextValue();
                if (jsonFont.has("size"))
                {
                    // Same double-then-int narrowing as padding, so a size of "14.5" becomes 14.
                    nFontSize = (int) Double.parseDouble(jsonFont.getString("size"));
                }

                if (jsonFont.has("name"))
                {
                    strFontName = jsonFont.getString("name");
                }

                if (jsonFont.has("color"))
                {
                    strFontColor = jsonFont.getString("color");
                }

                if (jsonFont.has("style"))
                {
                    String strStyle = jsonFont.getString("style");
                    // The list must be separated by exactly a comma and one space: "bold, italic"
                    // sets both flags, while "bold,italic" gives a single token that matches
                    // nothing. Unknown words are ignored.
                    String strStylelist[] = strStyle.split(", ");

                    for (int i = 0; i < strStylelist.length; i++)
                    {
                        // Style flags are only ever set to true here; a later call whose style
                        // omits a word does not clear a flag set by an earlier call.
                        if (strStylelist[i].equalsIgnoreCase("italic"))
                        {
                            bItalic = true;
                        }
                        else if (strStylelist[i].equalsIgnoreCase("bold"))
                        {
                            bBold = true;
                        }
                        else if (strStylelist[i].equalsIgnoreCase("underline"))
                        {
                            bUnderline = true;
                        }
                        else if (strStylelist[i].equalsIgnoreCase("strikethrough"))
                        {
                            bStrikethrough = true;
                        }
                    }
                }

                if (jsonFont.has("path"))
                {
                    String strPath = jsonFont.getString("path");
                    // An empty path leaves any earlier user font path in place instead of clearing
                    // it.
                    if ("".equalsIgnoreCase(strPath) == false)
                    {
                        strUserFontPath = UIDEFAULT_ROOTPATH + strPath;
                    }
                }
            }

            if (jsonObj.has("l"))
            {
                // Key "l" holds landscape geometry and key "p" portrait geometry, each a nested
                // object with optional x, y, w and h read as numbers and truncated to int.
                String strLandscape = jsonObj.getString("l");
                JSONObject jsonLandscape = (JSONObject) new JSONTokener(strLandscape).nextValue();

                if (jsonLandscape.has("x"))
                {
                    // Writes straight into the existing holder, so keys absent here keep the
                    // holder's defaults or values from an earlier call.
                    mLandscape.nStartXPosition = (int) Double.parseDouble(jsonLandscape.getString("x"));
                }
                if (jsonLandscape.has("y"))
                {
                    mLandscape.nStartYPosition = (int) Double.parseDouble(jsonLandscape.getString("y"));
                }
                if (jsonLandscape.has("w"))
                {
                    mLandscape.nWidth = (int) Double.parseDouble(jsonLandscape.getString("w"));
                }
                if (jsonLandscape.has("h"))
                {
                    mLandscape.nHeight = (int) Double.parseDouble(jsonLandscape.getString("h"));
                }
            }
            if (jsonObj.has("p"))
            {
                String strPortrait = jsonObj.getString("p");
                JSONObject jsonPortrait = (JSONObject) new JSONTokener(strPortrait).nextValue();

                if (jsonPortrait.has("x"))
                {
                    mPortrait.nStartXPosition = (int) Double.parseDouble(jsonPortrait.getString("x"));
                }
                if (jsonPortrait.has("y"))
                {
                    mPortrait.nStartYPosition = (int) Double.parseDouble(jsonPortrait.getString("y"));
                }
                if (jsonPortrait.has("w"))
                {
                    mPortrait.nWidth = (int) Double.parseDouble(jsonPortrait.getString("w"));
                }
                if (jsonPortrait.has("h"))
                {
                    mPortrait.nHeight = (int) Double.parseDouble(jsonPortrait.getString("h"));
                }
            }
        }
        catch (JSONException e)
        {
            // Logging is the only handling; the method still falls through to return true.
            MDHCommon.LOGException(e);
        }
        return true;
    }

    public int getId()
    {
        return nPid;
    }

    public int getPid()
    {
        return nPPid;
    }

    //
    // Landscape & Portrait
    //

    public class Landscape
    {
        int nStartXPosition = 0;
        int nStartYPosition = 0;
        int nWidth = 800;
        int nHeight = 76;
    }

    public class Portrait
    {
        int nStartXPosition = 0;
        int nStartYPosition = 0;
        int nWidth = 480;
        int nHeight = 76;

    }

    /**
     * Every field is copied from info. Landscape and portrait geometry is copied value by
     * value into this object's own instances, so the two objects do not share them. The view
     * objects are shared by reference.
     */
    public void copyData(UIBase info)
    {
        this.nPid = info.nPid;
        this.nPPid = info.nPPid;
        // The callback id is copied along with the rest even though nothing else in this class
        // reads or writes it.
        this.callbackId = info.callbackId;
        this.nUIType = info.nUIType;
        this.nUIComType = info.nUIComType;
        this.bSuperView = info.bSuperView;
        this.bContentWeb = info.bContentWeb;

        // Both objects end up pointing at the same attached views, so changing a view through one
        // is visible through the other.
        this.mLandscapeObject = info.mLandscapeObject;
        this.mPortraitObject = info.mPortraitObject;
        // Copied into the holders this object already owns rather than replacing them, so
        // references obtained earlier from getLandscape or getPortrait stay valid and show the
        // copied values.
        this.mLandscape.nStartXPosition = info.mLandscape.nStartXPosition;
        this.mLandscape.nStartYPosition = info.mLandscape.nStartYPosition;
        this.mLandscape.nWidth = info.mLandscape.nWidth;
        this.mLandscape.nHeight = info.mLandscape.nHeight;
        this.mPortrait.nStartXPosition = info.mPortrait.nStartXPosition;
        this.mPortrait.nStartYPosition = info.mPortrait.nStartYPosition;
        this.mPortrait.nWidth = info.mPortrait.nWidth;
        this.mPortrait.nHeight = info.mPortrait.nHeight;
        this.strText = info.strText;
        this.nFontSize = info.nFontSize;
        this.strFontName = info.strFontName;
        this.strUserFontPath = info.strUserFontPath;
        this.strBackgroundColor = info.strBackgroundColor;
        this.strFontColor = info.strFontColor;
        this.strBackgroundImage = info.strBackgroundImage;
        this.bItalic = info.bItalic;
        this.bBold = info.bBold;
        this.bUnderline = info.bUnderline;
        this.bStrikethrough = info.bStrikethrough;
        this.strNormalImage = info.strNormalImage;
        this.strFocusedImage = info.strFocusedImage;
        this.strDisabledImage = info.strDisabledImage;
        this.strTextAlignment = info.strTextAlignment;
        this.nPaddingLeft = info.nPaddingLeft;
        this.nPaddingRight = info.nPaddingRight;
        this.nPaddingTop = info.nPaddingTop;
        this.nPaddingBottom = info.nPaddingBottom;
        this.bHidden = info.bHidden;
        this.bDisabled = info.bDisabled;
    }
}
