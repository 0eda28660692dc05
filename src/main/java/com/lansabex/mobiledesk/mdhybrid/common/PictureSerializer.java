/*
 * Walks the byte stream that android.graphics.Picture writes, logging each tagged section and each
 * drawing operation it recognises, and overwriting clip-rectangle values in place. A serializer
 * starts with mPtr at zero, over either a caller's array or bytes captured from a Picture. Every
 * read helper consumes little-endian data at mPtr and advances it, so the order of reads must
 * follow the order of fields in the stream. parse reads a header, parseTag dispatches on four-byte
 * tags and hands the operation block to parseDraw, and parse then replays the possibly edited
 * bytes into a destination Picture. mPtr is shared cursor state, so a second parse starts where
 * the first one ended.
 */
package com.lansabex.mobiledesk.mdhybrid.common;

import android.graphics.Picture;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.http.util.ByteArrayBuffer;

public class PictureSerializer
{   

    /**
     * Four-byte section markers. The stream holds each marker in reverse byte order, and
     * readTagName and matchTag undo that order before comparing.
     */
    private byte readTag[] = {0x72, 0x65, 0x61, 0x64}; //Reader
    private byte factoryTag[] = {0x66, 0x61, 0x63, 0x74}; //Factory
    private byte typefaceTag[] = {0x74, 0x70, 0x66, 0x63}; // Typefaces
    private byte pictureTag[] = {0x70, 0x63, 0x74, 0x72}; //Pictures
    private byte arraysTag[] = {0x61, 0x72, 0x61, 0x79}; //Arrays
    private byte bitmapTag[] = {0x62, 0x74, 0x6d, 0x70}; //Bitmap
    private byte matrixTag[] = {0x6d, 0x74, 0x72, 0x78}; //Matrix
    private byte paintTag[] = {0x70, 0x6e, 0x74, 0x20}; //Paint
    private byte pathTag[] = {0x70, 0x74, 0x68, 0x20}; //Path
    private byte regionTag[] = {0x72, 0x67, 0x6e, 0x20}; //Region
    private byte shapeTag[] = {0x73, 0x68, 0x70, 0x20}; //Shape

    
    /**
     * Operation codes read by parseDraw. They run from 0 to 30, which is the range checked before
     * the switch.
     */
    private static final int DRAW_TYPE_UNUSED = 0;
    private static final int DRAW_TYPE_CLIP_PATH = 1;
    private static final int DRAW_TYPE_CLIP_REGION = 2;
    private static final int DRAW_TYPE_CLIP_RECT = 3;
    private static final int DRAW_TYPE_CONCAT = 4;
    private static final int DRAW_TYPE_DRAW_BITMAP = 5;
    private static final int DRAW_TYPE_DRAW_BITMAP_MATRIX = 6;
    private static final int DRAW_TYPE_DRAW_BITMAP_RECT = 7;
    private static final int DRAW_TYPE_DRAW_DATA = 8;
    private static final int DRAW_TYPE_DRAW_PAINT = 9;
    private static final int DRAW_TYPE_DRAW_PATH = 10;
    private static final int DRAW_TYPE_DRAW_PICTURE = 11;
    private static final int DRAW_TYPE_DRAW_POINTS = 12;
    private static final int DRAW_TYPE_DRAW_POS_TEXT = 13;
    private static final int DRAW_TYPE_DRAW_POS_TEXT_H = 14;
    private static final int DRAW_TYPE_DRAW_POS_TEXT_H_TOP_BOTTOM = 15;
    private static final int DRAW_TYPE_DRAW_RECT = 16;
    private static final int DRAW_TYPE_DRAW_SHAPE = 17;
    private static final int DRAW_TYPE_DRAW_SPRITE = 18;
    private static final int DRAW_TYPE_DRAW_TEXT = 19;
    private static final int DRAW_TYPE_DRAW_TEXT_ON_PATH = 20;
    private static final int DRAW_TYPE_DRAW_TEXT_TOP_BOTTOM = 21;
    private static final int DRAW_TYPE_DRAW_VERTICES = 22;
    private static final int DRAW_TYPE_RESTORE = 23;
    private static final int DRAW_TYPE_ROTATE = 24;
    private static final int DRAW_TYPE_SAVE = 25;
    private static final int DRAW_TYPE_SAVE_LAYER = 26;
    private static final int DRAW_TYPE_SCALE = 27;
    private static final int DRAW_TYPE_SET_MATRIX = 28;
    private static final int DRAW_TYPE_SKEW = 29;
    private static final int DRAW_TYPE_TRANSLATE = 30;
    
    
    /**
     * Cursor into mByteSerialize shared by every helper. Each read advances it, but writeFloat
     * does not.
     */
    private int mPtr = 0;
    /**
     * Stream being parsed. parseDraw edits it in place, and getBytes returns it as is.
     */
    private byte[] mByteSerialize = null;
    private int mReserved = 0;
    /**
     * Growable buffer filled while capturing bytes in the Picture constructor. readString declares
     * its own local with the same name.
     */
    private ByteArrayBuffer bab = null;
    
    /**
     * Ordinals line up one for one with the DRAW_TYPE_ constants, from UNUSED as 0 to TRANSLATE as
     * 30.
     */
    enum DrawType
    {
        UNUSED,
        CLIP_PATH,
        CLIP_REGION,
        CLIP_RECT,
        CONCAT,
        DRAW_BITMAP,
        DRAW_BITMAP_MATRIX,
        DRAW_BITMAP_RECT,
        DRAW_DATA,
        DRAW_PAINT,
        DRAW_PATH,
        DRAW_PICTURE,
        DRAW_POINTS,
        DRAW_POS_TEXT,
        DRAW_POS_TEXT_H,
        DRAW_POS_TEXT_H_TOP_BOTTOM,
        DRAW_RECT,
        DRAW_SHAPE,
        DRAW_SPRITE,
        DRAW_TEXT,
        DRAW_TEXT_ON_PATH,
        DRAW_TEXT_TOP_BOTTOM,
        DRAW_VERTICES,
        RESTORE,
        ROTATE,
        SAVE,
        SAVE_LAYER,
        SCALE,
        SET_MATRIX,
        SKEW,
        TRANSLATE
    }
    
    /**
     * Keeps the given array reference, so writes made by parseDraw land in the caller's array.
     */
    public PictureSerializer(byte[] byteSerialize)
    {
        mPtr = 0;
        mByteSerialize = byteSerialize;  
        
    }
    
    public PictureSerializer(Picture p){
    	bab = null;
    	// Starts at 10000 bytes and grows as writeToStream appends.
    	bab = new ByteArrayBuffer(10000);
    	Log.e("","11 CaptureImage() is called" + p.getWidth()+", "+ p.getHeight());
        p.writeToStream(new OutputStream() {

			@Override
			public void write(int oneByte) throws IOException {
				// The cast keeps the low eight bits of the int that write receives.
				bab.append((byte)oneByte);
			}
		});
    
        mPtr = 0;
        // Snapshot of everything written, with the cursor reset to the start.
        mByteSerialize = bab.toByteArray();
    }
    
    
    
    
    /**
     * Reads operation records from mPtr until it reaches past_mPtr; each record is an int type
     * code followed by operands. The operands are read in the order the log expressions call the
     * helpers, because string concatenation evaluates left to right. Cases that only log read no
     * operands, so whatever follows them is taken as the next type code. The bound is checked only
     * before each record, so a record can carry mPtr past past_mPtr.
     */
    public void parseDraw(int past_mPtr)
    {
    	Log.e("bb", "Enter parseDraw()");
        while(mPtr < past_mPtr){
        
            int drawType;
            drawType = readInt();
            
            // Out-of-range codes are only logged here and then reach the default case.
            if(drawType < 0 || drawType > 30)
            	Log.e("bb", "["+past_mPtr+"]:" + drawType);

           switch(drawType){
            case DRAW_TYPE_UNUSED:{
            	Log.e("bb", "[DrawType_UNUSED]:");
            }    
            break;
            case DRAW_TYPE_CLIP_PATH:{
            	// Consumes three ints, which are concatenated with no separator.
            	Log.e("bb", "[DrawType_CLIP_PATH]:"+ readInt()+readInt()+readInt());
            }
            break;    
            case DRAW_TYPE_CLIP_REGION:{
            	Log.e("bb", "[DrawType_CLIP_REGION]:");
            }   
            break;     
            case DRAW_TYPE_CLIP_RECT:
            {
            	// Consumes four floats and then two ints, 24 bytes in all.
            	Log.e("bb", "[DrawType_CLIP_RECT]:, ["+ readFloat() + ", " + readFloat()+", " + readFloat()+
                		
                		", " + readFloat() + "], region:" + readInt() + ", offsetToRestore"+ readInt());
            	
            	// overwrite two of the rect values in place
            	mPtr -= 20;
            	// With S as the first operand byte, mPtr is S+24 before the step back. Stepping
            	// back 20 lands on S+4, the second float. writeFloat stores 100f there as bytes 00
            	// 00 C8 42 without moving the cursor.
            	writeFloat(100f);
            	mPtr += 16;
            	// Net move of +4 from the previous write position, so the cursor is now on S+8,
            	// the third float.
            	mPtr -= 12;
            	writeFloat(100f);
            	// Returns the cursor to S+24 so the next record starts at the right byte.
            	mPtr += 16;

            	
            }
            break;    
            case DRAW_TYPE_CONCAT:{
            	Log.e("bb", "[DrawType_CONCAT]:");
            }
            break;     
            case DRAW_TYPE_DRAW_BITMAP:{
            	Log.e("bb", "[DrawType_DRAW_BITMAP]:");
            }
            
            break;     
            case DRAW_TYPE_DRAW_BITMAP_MATRIX:{
            	Log.e("bb", "[DrawType_DRAW_BITMAP_MATRIX]:");
            }
            break;     
            case DRAW_TYPE_DRAW_BITMAP_RECT:{
            	Log.e("bb", "[DrawType_DRAW_BITMAP_RECT]:");
            }
            break;     
            case DRAW_TYPE_DRAW_DATA:{
            	Log.e("bb", "[DrawType_DRAW_DATA]:");
            }
            break;     
            case DRAW_TYPE_DRAW_PAINT:{
            	Log.e("bb", "[DrawType_DRAW_PAINT]: paint:" + readInt());
            }
            break;  
            case DRAW_TYPE_DRAW_PATH:{
            	Log.e("bb", "[DrawType_DRAW_PATH]: paint:" + readInt() + ", path:"+ readInt());
            }
            break;  
            case DRAW_TYPE_DRAW_PICTURE:{
            	Log.e("bb", "[DrawType_DRAW_PICTURE]:");
            	// Consumes one int operand without logging it.
            	readInt();
            }
            break;  
            case DRAW_TYPE_DRAW_POINTS:{
            	Log.e("bb", "[DrawType_DRAW_POINTS]: paint:" + readInt() +", pointMode:"+ readInt());
            	// Number of int operands that follow, each logged.
            	int tmp = readInt();
            	Log.e("bb", "count:" + tmp);
            	for(int i = 0 ; i < tmp ; i++)
                	Log.e("bb", "" + readInt());
            }
            break;  
            case DRAW_TYPE_DRAW_POS_TEXT:{
            	Log.e("bb", "[DrawType_DRAW_POS_TEXT]: paint:" + readInt());
            	// Byte length of the text. readString skips it rounded up to a multiple of four.
            	int tmp = readInt();
            	
            	Log.e("bb", "string length:" + tmp +"["+ readString(tmp) +"]");
            	// Number of float positions that follow.
            	tmp = readInt();
            	for(int i = 0 ; i < tmp ; i++)
                	Log.e("bb", "" + readFloat());
            }
            break;
            case DRAW_TYPE_DRAW_POS_TEXT_H:{
            	Log.e("bb", "[DrawType_DRAW_POS_TEXT_H]: paint:" + readInt());
            	int length = readInt();
            	Log.e("bb", "string length:" + length +"["+ readString(length) +"]");
            	int count = readInt();
            	// One int read before the count floats.
            	int TopBottom = readInt();
            	Log.e("bb", "constY:" + TopBottom);
            	for(int i = 0 ; i < count ; i++)
                	Log.e("bb", "" + readFloat());
            }
            break;
            case DRAW_TYPE_DRAW_POS_TEXT_H_TOP_BOTTOM:{
            	Log.e("bb", "[DrawType_DRAW_POS_TEXT_H_TOP_BOTTOM]: paint:" + readInt());
            	int length = readInt();
            	Log.e("bb", "string length:" + length +"["+ readString(length) +"]");
            	int count = readInt();
            	Log.e("bb", "count:" + count);
            	// Reads three floats more than count; with count 5, eight floats are consumed.
            	for(int i = 0 ; i < count+3 ; i++)
                	Log.e("bb", "" + readFloat());
            }
            break;
            case DRAW_TYPE_DRAW_RECT:{
            	// A paint int and then four floats.
            	Log.e("bb", "[DrawType_DRAW_RECT]: paint:" + readInt()+", "+readFloat()+", "+readFloat()+", "+readFloat()+", "+readFloat());
            	
            }
            break;
            case DRAW_TYPE_DRAW_SHAPE:{
            	Log.e("bb", "[DrawType_DRAW_SHAPE]:");
            }
            break;
            case DRAW_TYPE_DRAW_SPRITE:{
            	Log.e("bb", "[DrawType_DRAW_SPRITE]:");
            }
            break;
            case DRAW_TYPE_DRAW_TEXT:{
            	Log.e("bb", "[DrawType_DRAW_TEXT]: paint:" + readInt());
            	int length = readInt();
            	Log.e("bb", "string length:" + length +"["+ readString(length) +"]");
            	// Two floats follow the text.
            	Log.e("bb", "x:" + readFloat() + ", y:" + readFloat());
            }
            break;
            case DRAW_TYPE_DRAW_TEXT_ON_PATH:{
            	Log.e("bb", "[DrawType_DRAW_TEXT_ON_PATH]:");
            }
            break;
            case DRAW_TYPE_DRAW_TEXT_TOP_BOTTOM:{
            	Log.e("bb", "[DrawType_DRAW_TEXT_TOP_BOTTOM]: paint:" + readInt());
            	int length = readInt();
            	Log.e("bb", "string length:" + length +"["+ readString(length) +"]");
            	// Four floats follow the text.
            	Log.e("bb", "x:" + readFloat() + ", y:" + readFloat() + ", top:" + readFloat() + ", bottom:" + readFloat());
            }
            break;
            case DRAW_TYPE_DRAW_VERTICES:
            {
            	Log.e("bb", "[DrawType_DRAW_VERTICES]:");
            }
            break;
            case DRAW_TYPE_RESTORE:
            {
            	Log.e("bb", "[DrawType_RESTORE]:nothing");
            }
            break;
            case DRAW_TYPE_ROTATE:{
            	Log.e("bb", "[DrawType_ROTATE]:"+ readInt());
            }
            break;
            case DRAW_TYPE_SAVE:{
            	Log.e("bb", "[DrawType_SAVE]:"+readInt());
            }
            break;
            case DRAW_TYPE_SAVE_LAYER:{
            	Log.e("bb", "[DrawType_SAVE_LAYER]:");
            }
            break;
            case DRAW_TYPE_SCALE:{
            	Log.e("bb", "[DrawType_SCALE]:");
            }
            break;
            case DRAW_TYPE_SET_MATRIX:{
            	Log.e("bb", "[DrawType_SET_MATRIX]:");
            }
            
            break;
            case DRAW_TYPE_SKEW:{
            	Log.e("bb", "[DrawType_SKEW]:");
            }
            break;
            case DRAW_TYPE_TRANSLATE:{
            	Log.e("bb", "[DrawType_TRANSLATE]:"+readFloat()+", "+readFloat());
            }
            break;
            default:{
            	// Steps back over the type code just read and reinterprets the same four bytes as
            	// a float, so an unknown code consumes exactly four bytes.
            	mPtr -= 4;
            	Log.e("bb", "[default]:" + readFloat());
            }
           }
            
        }
        Log.e("bb", "Leave parseDraw()");
    }    
    
    
    /**
     * Stores the raw IEEE bits of value little-endian at mPtr through mPtr+3 and leaves mPtr
     * unchanged; 100f has bits 0x42C80000 and becomes 00 00 C8 42. An index past the array end
     * throws ArrayIndexOutOfBoundsException.
     */
    private final void writeFloat(Float value)
    {
    	int floatBits = Float.floatToRawIntBits(value);
    	byte[] bytes = new byte[4];
    	
    	for(int i=0; i < 4; i++) 
    	    bytes[i] = (byte) (floatBits >>> (i << 3));
    	for(int i=0; i < 4; i++) 
    		mByteSerialize[i+mPtr] = bytes[i];
    }
    
    private final int readUnsignedByte()
    {
        // Masking maps a stored -1 to 255. The format and parse round trip returns that masked
        // value unchanged, and the cursor moves by one.
        return Integer.parseInt(String.format("%d", mByteSerialize[mPtr++] & 0xff));
    }
    
    private final int readShort()
    {
        // wrap throws IndexOutOfBoundsException if fewer than two bytes remain after mPtr. The
        // view keeps the old position, so advancing mPtr first does not change what is read.
        ByteBuffer byteBuffer = ByteBuffer.wrap(mByteSerialize, mPtr, 2);
        mPtr += 2;
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Masking gives 0 to 65535, so bytes FF FF read as 65535 rather than -1.
        return byteBuffer.getShort() & 0xffff;
    }
    
    /**
     * Signed little-endian int: bytes 10 00 00 00 give 16.
     */
    private final int readInt()
    {
        ByteBuffer byteBuffer = ByteBuffer.wrap(mByteSerialize, mPtr, 4);
        mPtr += 4;
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return byteBuffer.getInt();
    }
    
    /**
     * Little-endian float: bytes 00 00 C8 42 give 100.0.
     */
    private final float readFloat() {
    	ByteBuffer byteBuffer = ByteBuffer.wrap(mByteSerialize, mPtr, 4);
    	mPtr += 4;
    	byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    	return byteBuffer.getFloat();
    }
    
    /**
     * A first byte below 0xff is the size itself, using one byte. Otherwise, if the next byte is
     * below 0xff, the two bytes from the current position are read as an unsigned short. Failing
     * both, four bytes are read as an int.
     */
    private final int readVarSize()
    {
        if((mByteSerialize[mPtr] & 0xff) < 0xff)
        {
            return readUnsignedByte();
        }
        else if((mByteSerialize[mPtr + 1] & 0xff) < 0xff)
        {
            return readShort();
        }
        
        return readInt();
    }
    /**
     * Decodes length bytes from mPtr as UTF-8. The cursor is advanced in finally, so it moves even
     * if decoding throws. The empty string is returned only after a caught
     * UnsupportedEncodingException.
     */
    private final String readString(int length)
    {
        int tmpSize = length;
        
        // the pointer advances by the length padded to a multiple of 4
        int inc_ptr = 0;
        if (tmpSize % 4 == 0) {
        	inc_ptr = tmpSize;
	  	} else {
  		
        	// Rounds up to the next multiple of four: length 5 gives 9/4=2, so the cursor moves 8;
        	// length 7 also moves 8.
        	inc_ptr = ((tmpSize + 4) / 4) << 2;
    	}
        
        ByteArrayBuffer bab = new ByteArrayBuffer(length);
        
    	bab.append(mByteSerialize, mPtr, length); 
    	        
        try {
			return new String(bab.toByteArray(), "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        finally {
        	mPtr += inc_ptr;
        }
        return "";
    
    }
    
   
    
    /**
     * Compares the stream against the tag reversed and advances four bytes only on a full match.
     * On a mismatch it returns "fail" and leaves the cursor where it was.
     */
    private final String matchTag(byte[] tag)
    {
        for(int i=0; i<4; i++){
            if (mByteSerialize[mPtr + i] != tag[3 - i])
                return "fail";
          
        }
        mPtr += 4;
        return String.format("%c%c%c%c", tag[0], tag[1], tag[2], tag[3]);
    }
    
    private final String tagToString(byte[] tag)
    {
        // Formats the tag in array order, which gives the same string readTagName builds from a
        // matching stream.
        return String.format("%c%c%c%c", tag[0], tag[1], tag[2], tag[3]); 
    }
    
    /**
     * Reverses the four bytes at mPtr into a string and always advances four bytes, even when the
     * name matches no known tag.
     */
    private final String  readTagName()
    {
        String tagName = String.format("%c%c%c%c", mByteSerialize[mPtr + 3],
                                                   mByteSerialize[mPtr + 2],
                                                   mByteSerialize[mPtr + 1],
                                                   mByteSerialize[mPtr + 0]);
        
        mPtr += 4;
        return tagName;
    }
    
    /**
     * Loops until the cursor reaches the end of the stream, reading a tag name and then that
     * section's fields each time. The order in which tags appear is taken from the data, not fixed
     * here.
     */
    public void parseTag()
    {
       
    	Log.v("bb", "Enter parseTag()");
        while(mPtr < mByteSerialize.length){
        	Log.v("bb", "Enter parseTag() mPtr:"+ mPtr+", mByteSerialize.length:"+ mByteSerialize.length);
            String tagName =  readTagName();

            if(tagToString(readTag).equals(tagName))
            {
               // mPtr on the left is evaluated before readInt advances it. The bound is therefore
               // the offset of the size field plus its value: with mPtr at 100 and a size of 200,
               // past_mPtr is 300 while parsing starts at 104.
               int past_mPtr = mPtr + readInt();
               
               Log.e("aa", "[PICT_READER_TAG] " + past_mPtr);
               this.parseDraw(past_mPtr);
            
            
            }
            else if(tagToString(factoryTag).equals(tagName))
            {
                // Each entry is a variable size followed by that many skipped bytes. A size of
                // zero or less skips nothing.
                int count = readInt();
                Log.e("cc", "[PICT_FACTORY_TAG] " + count);
                for(int i=0; i<count; i++){
                    int size = readVarSize();
                    if (size > 0)
                    	mPtr += size;
                }
            }
            else if(tagToString(typefaceTag).equals(tagName))
            {
                int count = readInt();
               Log.e("aa", "[PICT_TYPEFACE_TAG] " + count);
                for(int i=0; i<count; i++){
                    // The first size is discarded, and the second gives the number of bytes to
                    // skip.
                    readVarSize();
                    int size = readVarSize();
                    if (size > 0)
                    	mPtr += size;
                }
            }
            else if(tagToString(pictureTag).equals(tagName))
            {
                int count = readInt();
                Log.e("aa", "[PICT_PICTURE_TAG] " + count);
                // When non-empty, consumes three ints and one byte.
                if(count > 0){
                    Log.e("aa",""+mByteSerialize.length+", "+readInt()+", "+readInt()+", "+readInt()+", "+readUnsignedByte());
                }
            }
            else if(tagToString(arraysTag).equals(tagName))
            {
                // This section and the bitmap, matrix, region and shape sections consume only
                // their count int. Any bytes after it are read as the next tag name.
                int count = readInt();
                Log.e("aa", "[PICT_ARRAYS_TAG] " + count);
            }
            else if(tagToString(bitmapTag).equals(tagName))
            {
                int count = readInt();
                Log.e("aa", "[PICT_BITMAP_TAG] " + count);
            }
            else if(tagToString(matrixTag).equals(tagName))
            {
                int count = readInt();
                Log.e("aa", "[PICT_MATRIX_TAG] " + count);
            }
            else if(tagToString(paintTag).equals(tagName))
            {
      
                
                int count = readInt();
                Log.e("aa", "[PICT_PAINT_TAG] " + count);
                
                
                // Each paint is five floats, a color int, a flag int and a cap/join int, followed
                // by optional parts chosen by the flags.
                for(int i = 0 ; i < count ; i++){

                    Log.e("aa", "textSize:"+readFloat());
                    Log.e("aa", "textScalex:"+readFloat());
                    Log.e("aa", "textSkewx:"+readFloat());
                    Log.e("aa", "strokeWidth:"+readFloat());
                    Log.e("aa", "StrokeMiter:"+readFloat());
                    Log.e("aa", "color:"+readInt());
                    int tmp = readInt();
                    // Bit 0 of the low byte adds a typeface int, and bit 1 adds seven flattenable
                    // entries.
                    int flatFlag = tmp & 0x00FF;
                    Log.e("aa", "tmp:"+tmp +", flatFlag:"+ flatFlag);
                    Log.e("aa", "Cap/Join/Style/Encoding:"+readInt());
                    if ((flatFlag & 0x01) == 1){
                    	Log.e("aa", "typeface:"+ readInt());
                    }
                    
                    if ((flatFlag & 0x02) == 2){
                		// Seven entries in a row, each read by readFlattenable.
                		Log.e("aa", "__:"+ readFlattenable());
                		Log.e("aa", "__:"+ readFlattenable());
                		Log.e("aa", "__:"+ readFlattenable());
                		Log.e("aa", "__:"+ readFlattenable());
                		Log.e("aa", "__:"+ readFlattenable());
                		Log.e("aa", "__:"+ readFlattenable());
                		Log.e("aa", "__:"+ readFlattenable());
                    }
                    
                }
                Log.e("aa", "[PICT_PAINT_TAG] leave:"+ mByteSerialize.length);
               
                 
            }
            else if(tagToString(pathTag).equals(tagName))
            {
                int count = readInt();
                Log.e("aa", "[PICT_PATH_TAG] " + count);
                if(count > 0){                    
                    // Number of path records. Each record holds three ints and then its point and
                    // verb data.
                    int countiter = readInt();
                    Log.e("aa", "count" + countiter);                    
                    for(int i = 0; i < countiter; i++){
                        int fPts = readInt();
                        int fVerbs = readInt();
                        // The third int is read and discarded.
                        readInt();
                        Log.e("aa", "fPts:" + fPts+", fVerbs:"+fVerbs);
                        // Each point takes eight bytes, so fPts of 3 skips 24 bytes.
                        mPtr += fPts << 3;
                        if (fVerbs % 4 == 0) {
                        	mPtr += fVerbs;
                      	  } else {
                    		
                           // Verbs take one byte each, padded to four: fVerbs of 5 skips 8 bytes.
                           mPtr += ((fVerbs + 4) / 4) << 2;
                      	}
                    }
                }
            }
            else if(tagToString(regionTag).equals(tagName))
            {
                int count = readInt();
                Log.e("aa", "[PICT_REGION_TAG] " + count);
            }
            else if(tagToString(shapeTag).equals(tagName))
            {
                int count = readInt();
                Log.e("aa", "[PICT_SHAPE_TAG] " + count+", mPtr:"+mPtr);
                
                
            }
            else
            {
           
                // The cursor is already past the unmatched four bytes. The rest of the stream is
                // dumped, and the return ends the whole parse.
                Log.e("aa", "[NO_MATCHING] mPtr:"+ mPtr+", mByteSerialize.length:"+ mByteSerialize.length);
                String hex = "";
              
                for (int i = mPtr; i < mByteSerialize.length; i++) {
            	
                	
    				// Values 97 to 122 are ASCII lowercase letters, so they are shown alongside
    				// their hex.
    				if (mByteSerialize[i] >= 97 && mByteSerialize[i] <= 122)
    					hex += String.format("%02X(%c) ", mByteSerialize[i], mByteSerialize[i]);
    				else
    					hex += String.format("%02X ", mByteSerialize[i]);
    				// Breaks fall at absolute indices 40, 80 and so on, not at offsets counted
    				// from mPtr.
    				if (i != 0 && i % 40 == 0)
    					hex += String.format("%c", '\n');
    			}
    		    Log.e("", hex);
                return;
            }
        }
        Log.v("bb", "Leave parseTag()");
    }
    
    /**
     * A positive index is followed by a size and then that many skipped bytes, but a zero size
     * moves the cursor back four onto the size field. An index of zero or less consumes only its
     * own four bytes.
     */
    public String readFlattenable(){
    	 int index, size = 0;
         index = readInt();
         if (index > 0){ 
        	 size  = readInt();
        	 mPtr += size == 0 ? -4 : size;
         }
         return "readFlattenable: index:"+index + ", size:"+size;
    }
    public void parse(Picture dsterPicture)
    {
        // Consumes three ints and one byte, 13 bytes in all, so parseTag begins 13 bytes in when
        // the cursor started at zero.
        Log.e("aa",""+this.mByteSerialize.length+", "+readInt()+", "+readInt()+", "+readInt()+", "+readUnsignedByte());
        this.parseTag();
        if(dsterPicture != null)
        {
            // The replay reads mByteSerialize after parseTag has run, so the 100f clip values
            // written by parseDraw reach the destination.
            ByteArrayInputStream inStream = new ByteArrayInputStream(this.mByteSerialize);
            Picture srcPicture = Picture.createFromStream(inStream);
            // Records the source into a canvas of the same size. endRecording then closes the
            // destination recording.
            srcPicture.draw(dsterPicture.beginRecording(srcPicture.getWidth(), srcPicture.getHeight()));
            dsterPicture.endRecording();
        }
    }
    
    public byte[] getBytes(int srcX, int srcY, int srcWidth, int srcHeight){
    	
    
    	
        // Returns the internal array itself, with any edits parseDraw made.
        return this.mByteSerialize;
    }

	public static String emptyString() {
		return "";
	}

	
}
