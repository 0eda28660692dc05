/*
 * Turns bitmaps drawn in nine-patch source style, with a one-pixel marker border, into
 * NinePatchDrawables at run time. isNinePatch checks that the border holds only transparent or
 * opaque black pixels and at least one marker. makeChunk reads the colour changes along the top
 * row and left column into stretch offsets and builds the serialized chunk. cropBitmap strips the
 * border, so those offsets, shifted by one, index the cropped image. Both setNinePatch overloads
 * run these steps and otherwise return a plain drawable; no state is kept between calls.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.util.ArrayList;

public class MDHNinePatchHelper
{
    /**
     * One run boundary: nIndex is the position where the colour changes, and nColor is the colour
     * of the run that ended there.
     */
    class ColorInfo 
    {
        int nIndex;
        int nColor;
    }
	
    public MDHNinePatchHelper()
    {
    	
    }

    /**
     * Returns obj itself unless it is a BitmapDrawable whose bitmap passes isNinePatch. The Rect
     * gives the result one pixel of padding per side.
     */
    public Drawable setNinePatch (Drawable obj, Context context)
    {
        Drawable objNewImg = obj;
         
        if ( obj instanceof BitmapDrawable ) 
        {
        	BitmapDrawable objImg = (BitmapDrawable) obj;
        	Bitmap bitmap = objImg.getBitmap();
                     
            if( bitmap != null && isNinePatch(bitmap) )
            {
                byte[] chunk = makeChunk(bitmap);
                
                objNewImg = new NinePatchDrawable(context.getResources(), cropBitmap(bitmap), chunk, new Rect(1,1,1,1), "");
            }
        }
      
        return objNewImg;
    }
    
    
    /**
     * A null bitmap gives null. A bitmap that fails the check is wrapped in a plain BitmapDrawable
     * with the context's resources.
     */
    public Drawable setNinePatch (Bitmap bitmap, Context context)
    {
    	Drawable objNewImg = null;
    	
    	if( bitmap != null )
		{
			boolean bChk = false;
			
			bChk = isNinePatch(bitmap);
			
			if(bChk)
			{
				byte[] chunk = makeChunk(bitmap);
				objNewImg = new NinePatchDrawable(context.getResources(), cropBitmap(bitmap), chunk, new Rect(1,1,1,1), "");
			}
			else
				objNewImg = new BitmapDrawable(context.getResources(), bitmap);
			
		}
    	
    	return objNewImg;
    }
    
    /**
     * Example: a 5x5 bitmap whose top row is 0, black, black, black, 0, with all other border
     * pixels 0, gives nTop 3 and passes. Any other colour on the border fails at once; corner
     * pixels are read by both loops.
     */
    private boolean isNinePatch(Bitmap bitmap)
    {
        boolean bChk = true;
        int nH = bitmap.getWidth();
        int nV = bitmap.getHeight();
                
        int nTop = 0;
        int nLeft = 0;
        int nRight = 0;
        int nBottom = 0;
        int c;
        
        // Below 3x3 the counters stay zero, so the sum check further down also fails.
        if( nH < 3 || nV < 3)
        	bChk = false;
        else
        {    
            for (int i = 0; i < nH ; i++)
            {
                c = bitmap.getPixel(i, 0);
                nTop += (c != 0 ? 1 : 0);                
                if (isValidColor(c) == false)
                {
                    bChk = false;
                    break;
                }

                c = bitmap.getPixel(i, nV-1);
                nBottom += (c != 0 ? 1 : 0);
        
                if (isValidColor(c) == false)
                {
                	bChk = false;
                    break;
                }
            }

            if( bChk )
            {            
                for (int i = 0; i< nV; i++)
                {
                    c = bitmap.getPixel(0, i);
                    nLeft += (c != 0 ? 1 : 0);            
                    if (isValidColor(c) == false)
                    {
                    	bChk = false;
                        break;
                    }

                    c = bitmap.getPixel(nH-1, i);
                    nRight += (c != 0 ? 1 : 0);
            
                    if (isValidColor(c) == false)
                    {
                    	bChk = false;
                        break;
                    }
                }
            }
        }
        // A border that is wholly transparent is not taken as a nine-patch, even though every
        // pixel passed the colour test.
        if(nLeft+nTop+nRight+nBottom == 0)
        	bChk = false;
        
        return bChk;
    }

    private boolean isValidColor(int c)
    {
        // Only exact 0 (fully transparent) and 0xff000000 (opaque black) pass; a transparent pixel
        // with colour bits set, such as 0x00ffffff, is rejected.
        return (c == 0 || c == 0xff000000) ? true : false;
    }

    
    /**
     * Copies the interior starting at (1,1) into a new bitmap two pixels smaller each way, e.g.
     * 5x5 to 3x3, with the source's config.
     */
    private Bitmap cropBitmap(Bitmap bitmap)
    {
        Bitmap cropBmp = null;
        
        cropBmp = Bitmap.createBitmap(bitmap.getWidth() -2, bitmap.getHeight() -2, bitmap.getConfig());
        int[] pixel = new int[cropBmp.getWidth() * cropBmp.getHeight()];
        bitmap.getPixels(pixel, 0, cropBmp.getWidth(), 1, 1, cropBmp.getWidth(), cropBmp.getHeight());
        cropBmp.setPixels(pixel, 0, cropBmp.getWidth(), 0, 0, cropBmp.getWidth(), cropBmp.getHeight());
        return cropBmp;
    }

    
    /**
     * Only the counts and offsets depend on the bitmap. Every colour slot is written as 1, so
     * x_col decides only numColors.
     */
    byte[] makeChunk(Bitmap bitmap)
    {
        byte chunk[] = null;
        int numXDivs = 0;
        int numYDivs = 0;
        int numColors;
        int p, prev;
        int x, y, yc;

        // The scan starts at x = 1, so a boundary is recorded wherever a pixel differs from its
        // left neighbour; the last run, up to the right edge, adds no entry. Example: top row 0,
        // 0, B, B, 0 gives boundaries at 2 (ending a 0 run) and 4 (ending a B run).
        prev = bitmap.getPixel(0, 0);
        ArrayList<ColorInfo> x_div = new ArrayList<ColorInfo>();
        for (x = 1; x < bitmap.getWidth(); x++)
        {
            p = bitmap.getPixel(x, 0);

            if (p != prev)
            {
               ColorInfo sc = new ColorInfo();
                sc.nIndex = x;
                sc.nColor = prev;
                x_div.add(sc);
                numXDivs++;
                prev = p;
            }
        }

        // The same scan runs down the left column for the vertical boundaries.
        prev = bitmap.getPixel(0, 0);
        ArrayList<ColorInfo> y_div = new ArrayList<ColorInfo>();
        for (y = 1; y < bitmap.getHeight(); y++)
        {
            p = bitmap.getPixel(0, y);

            if (p != prev)
            {
                ColorInfo sc = new ColorInfo();
                sc.nIndex = y;
                sc.nColor = prev;
                y_div.add(sc);
                numYDivs++;
                prev = p;
            }
        }

        // For each vertical boundary this adds one flag per horizontal boundary plus one trailing
        // flag; with 2 and 2 boundaries that is 6 entries.
        ArrayList<Integer> x_col = new ArrayList<Integer>();
        for (y = 0; y < y_div.size(); y++)
        {
            yc = y_div.get(y).nColor;
            for (x = 0; x < x_div.size(); x++)
            {
                if (yc == 0)
                    x_col.add((x_div.get(x).nColor != 0 ? 1 : 0));
                else
                    x_col.add((y_div.get(y).nColor != 0 ? 1 : 0));
            }
            if (yc == 0) 
                x_col.add((x_col.get(x_col.size()-1) == 1 ? 0 : 1));
            else
                x_col.add(1);
        }

        // Repeats the first x_div.size()+1 flags, so the example above reaches 9 colours.
        for (y = 0; y < x_div.size()+1; y++)
        {
            x_col.add(x_col.get(y));
        }

        numColors = x_col.size();

        // Each count is cast into a single byte at positions 1 to 3, and the horizontal offsets
        // begin at byte 32.
        int chunkSize = 32 + numXDivs * 32 + numYDivs * 32 + numColors * 32;
        chunk = new byte[chunkSize];
        chunk[0] = 0x00;      
        chunk[1] = (byte) (numXDivs);
        chunk[2] = (byte) (numYDivs);
        chunk[3] = (byte) (numColors);      
        int xStartOffset = 32;
        for( x = 0; x < x_div.size(); x++ )
        {
            // nIndex - 1 maps a position in the bordered bitmap to one in the cropped bitmap.
            // Boundaries 2 and 4 become 1 and 3, marking cropped columns 1 to 2 as the stretch
            // run.
            toBytes(chunk, xStartOffset + x*4, x_div.get(x).nIndex-1);
        }     
        
        int yStartOffset = xStartOffset + numXDivs * 4;
        for( y = 0; y < y_div.size(); y++ )
        {
            toBytes(chunk, yStartOffset + y * 4, y_div.get(y).nIndex-1);
        }
        
        // Colour slots follow the vertical offsets, four bytes each.
        int dataOffset = yStartOffset + numYDivs * 4;      
        for(int n = 0; n < x_col.size(); n++)
        {
            toBytes(chunk, dataOffset + n*4, 1);
        }        
        
        return chunk;
    }
   
    // Writes n as four little-endian bytes at offset
    private void toBytes(byte bits[], int offset, int n)
    {             
        bits[offset] = (byte) ((n & 0x000000FF));
        bits[offset + 1] = (byte) ((n & 0x0000FF00) >> 8);
        bits[offset + 2] = (byte) ((n & 0x00FF0000)  >> 16);
        bits[offset + 3] = (byte) ((n & 0xFF000000L) >> 24);
    }
}
