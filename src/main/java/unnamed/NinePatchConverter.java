/*
 * Turns bitmaps that carry a nine-patch border into NinePatchDrawables at run time. isNinePatch
 * accepts an image only if its outer one-pixel border holds nothing but transparent and opaque
 * black pixels, with at least one black marker. If so, encodeChunks builds the chunk from the top
 * row and left column and stripBorder cuts the border away. Both go, with a one-pixel padding
 * rectangle, to the NinePatchDrawable constructor. Images that fail the check come back as plain
 * drawables.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.util.ArrayList;

public class NinePatchConverter {
	/**
	 * Returns the argument unchanged unless it is a BitmapDrawable whose bitmap passes the border
	 * check.
	 */
	public Drawable toNinePatch(final Drawable drawable) {
		Drawable ret = drawable;
		
		if (drawable instanceof BitmapDrawable) {
			final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

			if(bitmap != null && isNinePatch(bitmap)) {
				byte[] chunk = encodeChunks(bitmap);
	            ret = new NinePatchDrawable(stripBorder(bitmap), chunk, new Rect(1, 1, 1, 1), "");            
			}
		}
		return ret;
	}
	
	/**
	 * Returns null for a null bitmap, otherwise a nine-patch or a plain BitmapDrawable.
	 */
	public Drawable toDrawable(Bitmap bitmap) {
		Drawable ret = null;
		
		if (bitmap != null) {
			if(isNinePatch(bitmap)) {
				byte[] chunk = encodeChunks(bitmap);
				ret = new NinePatchDrawable(stripBorder(bitmap), chunk, new Rect(1, 1, 1, 1), "");            
			} else {
				ret = new BitmapDrawable(bitmap);
			}
		}
		return ret;
	}
	
	/**
	 * Scans the top and bottom rows together, then the left and right columns only if the rows
	 * passed. The first pixel that is neither transparent nor opaque black stops the scan with
	 * false. The counters tally non-transparent pixels, and at least one is required, so an
	 * all-transparent border is rejected. Example: a 5x5 image with black at (2,0) and transparent
	 * elsewhere on the border gives north 1 and returns true; one red border pixel returns false.
	 */
	private final boolean isNinePatch(final Bitmap rawImage) {
		int width = rawImage.getWidth();
	    int height = rawImage.getHeight();
	
	    boolean ninePatch = true;
	    int north = 0;
	    int south = 0;
	    int east = 0;
	    int west = 0;
	    
		// Below 3x3 nothing would remain once the border is cut, and stripBorder relies on this
		// check to avoid a zero or negative size.
		if(width < 3 || height < 3)
		{
			ninePatch = false;
		}
		else
		{
			int pixel = 0;
			
			for (int i = 0; i < width; i++) {
				pixel = rawImage.getPixel(i, 0);
				north += (pixel != 0) ? 1 : 0;
				
				if(isBorderColor(pixel) == false)
				{
					ninePatch = false;
					break;
				}
				
				pixel = rawImage.getPixel(i, height - 1);
				south += (pixel != 0) ? 1 : 0;
				
				if(isBorderColor(pixel) == false)
				{
				  ninePatch = false;
				  break;
				}
			}
			
			if(ninePatch)
			{
				for (int ii = 0; ii < height; ii++) {
					pixel = rawImage.getPixel(0, ii);
					west += (pixel != 0) ? 1 : 0;
					
					if(isBorderColor(pixel) == false)
					{
						ninePatch = false;
						break;
					}
					
					pixel = rawImage.getPixel(width - 1, ii);
					east += (pixel != 0) ? 1 : 0;
					
					if(isBorderColor(pixel) == false)
					{
						ninePatch = false;
						break;
					}
				}
			}
		}
		
		if(((west + north + east + south) == 0)) {
			ninePatch = false;
		}
		return ninePatch;
	}
	
	private final boolean isBorderColor(final int pixel) {
		// Exact match only: Color.BLACK is opaque black, so a semi-transparent dark pixel fails.
		return pixel == Color.TRANSPARENT || pixel == Color.BLACK;
	}
	
	/**
	 * Copies the interior, starting at (1,1), into a new bitmap two pixels smaller in each
	 * dimension with the same config.
	 */
	private final Bitmap stripBorder(final Bitmap input) {
		Bitmap result = null;
		result = Bitmap.createBitmap(input.getWidth()-2, input.getHeight()-2, input.getConfig());
	
		int pixels[] = new int[result.getWidth() * result.getHeight()];
	
		input.getPixels(pixels, 0, result.getWidth(), 1, 1, result.getWidth(), result.getHeight());
		result.setPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
	
		return result;
	}
	   
    /**
     * Each colour change along the top row, and then the left column, records a segment. It holds
     * the position where the new run starts and the colour of the run that ended. Example: a top
     * row of transparent, transparent, black, transparent, transparent gives segments at 2 (colour
     * 0) and 3 (black). xNumDivisions is then 2, and the positions written are 1 and 2 once the
     * border is subtracted.
     */
    public final byte[] encodeChunks(final Bitmap bitmap) {
    	int xNumDivisions = 0;
        int yNumDivisions = 0;
        
        // ----------------------------------------------------
        // xNumDivisions, xDivisions
        // ----------------------------------------------------
        int colorValue = bitmap.getPixel(0, 0);
        Segment segment;
        
        ArrayList<Segment> xDivisions = new ArrayList<Segment>();
        ArrayList<Segment> yDivisions = new ArrayList<Segment>();
        
        for (int i = 1; i < bitmap.getWidth(); i++) {
	        int check = bitmap.getPixel(i, 0);
	        if (check != colorValue) {
	            segment = new Segment();
	            segment.position = i;
	            segment.color = colorValue;
	            xDivisions.add(segment);
	            xNumDivisions++;
	            colorValue = check;
	        }
        }
        // ----------------------------------------------------
    
        // ----------------------------------------------------
        // yNumDivisions, yDivisions
        // ----------------------------------------------------
        colorValue = bitmap.getPixel(0,0);
        for (int i = 1; i < bitmap.getHeight(); i++) {
	        int check = bitmap.getPixel(0, i);
	        if (check != colorValue) {
	            segment = new Segment();
	            segment.position = i;
	            segment.color = colorValue;
	            yDivisions.add(segment);
	            yNumDivisions++;
	            colorValue = check;
	        }
        }
        // ----------------------------------------------------
    
        // ----------------------------------------------------
        // numColors, colorDivisions
        // ----------------------------------------------------
        ArrayList<Integer> colorDivision = new ArrayList<Integer>();
        // Builds one row per y segment. A transparent row copies 1 or 0 from each x segment's
        // colour, a non-transparent row gets all 1s, and one closing entry follows. Only the
        // list's size reaches the chunk; every colour slot is written as 1.
        for (int i = 0; i < yDivisions.size(); i++)
        {
	        colorValue = yDivisions.get(i).color;
	        for (int j = 0; j < xDivisions.size(); j++)
	        {
		        if (colorValue == 0x0)
		        	colorDivision.add(Integer.valueOf(xDivisions.get(j).color != 0 ? 1 : 0));
	            else
	                colorDivision.add(Integer.valueOf(yDivisions.get(i).color != 0 ? 1 : 0));
	        }
	        if (colorValue == 0x0 && xDivisions.size() > 0)
	        	colorDivision.add(Integer.valueOf(colorDivision.get(colorDivision.size() - 1).intValue() != 1 ? 1 : 0));
	        else
	        	colorDivision.add(Integer.valueOf(1));
        }
        // repeat the first row of colors once more
        for (int i = 0; i < xDivisions.size() + 1; i++)
        {
        	// Repeats the first xDivisions.size() + 1 entries; with no y divisions there is no first
        	// row, so each entry is 1.
        	colorDivision.add(i < colorDivision.size() ? colorDivision.get(i) : Integer.valueOf(1));
        }
        int numColors = colorDivision.size();
    
        // ----------------------------------------------------
        // chunk
        // ----------------------------------------------------
        int chunkSize = 32 + (xNumDivisions << 5) + (yNumDivisions << 5) + (numColors << 5);
        byte chunk[] = new byte[chunkSize];
        // Byte 0 is zero and bytes 1 to 3 hold the three counts, each cut to its low eight bits.
        chunk[0] = (byte)0;
        chunk[1] = (byte)(xNumDivisions & 0xff);
        chunk[2] = (byte)(yNumDivisions & 0xff);
        chunk[3] = (byte)(numColors & 0xff);
    
        // x positions start at byte 32, four bytes each, with the y positions right after them and
        // then the colour entries.
        for (int i = 0; i < xDivisions.size(); i++) {
        	writeChunkInt(chunk , 32 + (i << 2), xDivisions.get(i).position - 1);
        }
        int offset = 32 + (xNumDivisions << 2);
        for (int i = 0; i < yDivisions.size(); i++) {
        	writeChunkInt(chunk, offset + (i << 2), yDivisions.get(i).position - 1);
        }
        offset += (yNumDivisions << 2);
        for (int i = 0; i < colorDivision.size(); i++)
        {
        	writeChunkInt(chunk, offset + (i << 2), 1);
        }
    
        return chunk;
   }
    
   /**
    * Little-endian, low byte first, so 300 is stored as 44, 1, 0, 0.
    */
   private final void writeChunkInt(byte[] chunks, int index, int value) {
	   chunks[index] = (byte)(value & 0xff);
       chunks[index + 1] = (byte)((value & 0xff00) >> 8);
       chunks[index + 2] = (byte)((value & 0xff0000) >> 16);
       chunks[index + 3] = (byte)((value & 0xff000000) >> 24);
   }
   
   /**
    * Start position of a new run and the colour of the run before it.
    */
   class Segment {
	   public int position;
	   public int color;
   }
}
