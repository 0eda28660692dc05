/*
 * Holds one image request's options together with the file details recorded as the request
 * proceeds: the Uri, an image count, the title, the path and a capture time. The constructor fixes
 * the options, the setters record results later, and clear() puts every field back to its default
 * so the object can be reused. File names come from a timestamp: getImageTitle or
 * getTempImageTitle adds a prefix, and generateFilepath turns the title into a .jpg path under the
 * public DCIM Camera folder.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.Image;

import android.net.Uri;
import android.os.Environment;

import java.util.Calendar;

public class ImageReqData {
	private String 	mCallbackId = "";
	private int	 	mQuality = 0;
	private int 	mSourceType = 0;
	private int 	mDestinationType = 0;
	private int		mImageType = 0;
	private boolean	mRotateAsNeed = false;
	private boolean	mImageInfo = false;
	private Uri		mUri = null;
	private int		mBeforeImgCount = 0;
	private String  mFileTitle = "";
	private String  mFilePath = "";
	private long    mFileDateTaken = 0;
	

	
	public ImageReqData(
						String callbackId, 
						int quality, 
						int sourceType, 
						int destinationType,
						int imageType,
						boolean rotateAsNeed,
						boolean imageInfo)
	{
		mCallbackId = callbackId;
		mQuality = quality;
		mSourceType = sourceType;
		mDestinationType = destinationType;
		mImageType = imageType;
		mRotateAsNeed = rotateAsNeed;
		mImageInfo = imageInfo;
	}
	
	/**
	 * Resetting mFileDateTaken to 0 here means the next getFileDateTaken call records a fresh
	 * time.
	 */
	public void clear(){
		mCallbackId = "";
		mQuality = 0;
		mSourceType = 0;
		mDestinationType = 0;
		mImageType = 0;
		mRotateAsNeed = false;
		mImageInfo = false;
		mUri = null;
		mBeforeImgCount = 0;
		mFileTitle = "";
		mFilePath = "";
		mFileDateTaken = 0;
	}
	
	public void setBeforeImgCount(int beforeImgCount){
		mBeforeImgCount = beforeImgCount;
	}
	
	public int getBeforeImgCount(){
		return mBeforeImgCount;
	}
	
	public String getCallbackId() {
		return mCallbackId;
	}
	
	public int getQuality() {
		return mQuality;
	}
	
	public int getSourceType() {
		return mSourceType;
	}
	
	public int getDestinationType() {
		return mDestinationType;
	}
	
	public int getImageType() {
		return mImageType;
	}
	
	public boolean isRotateAsNeed() {
		return mRotateAsNeed;
	}
	
	public boolean isImageInfo() {
		return mImageInfo;
	}
	
	public String getFileTitle(){
		return mFileTitle;
	}
	
	public void setFileTitle(String filetitle){
		mFileTitle = filetitle;
	}
	
	public String getFilePath(){
		return mFilePath;
	}
	
	public void setFilePath(String filepath){
		mFilePath = filepath;
	}
	
	public long getFileDateTaken(){
		// The time is taken on the first call and kept, so repeated calls return the same value
		// and titles built from it stay consistent.
		if(mFileDateTaken == 0)	mFileDateTaken = Calendar.getInstance().getTimeInMillis();
		return mFileDateTaken;
	}
	
	public Uri getUri(){
		return mUri;
	}
	
	public void setUri(Uri uri){
		mUri = uri;
	}
	
	/**
	 * This is resolved when each instance is created, because the field is not static.
	 */
	private final String DCIM = 
		Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).toString();
	private final String DIRECTORY = 
			 DCIM + "/Camera";

	public String generateFilepath(String title) {
		// For example, the title "IMG_1234" gives DCIM + "/Camera/IMG_1234.jpg".
		return DIRECTORY + '/' + title + ".jpg";
	}
	
	public String getImageTitle(long dateTaken){
		return "IMG_" + dateTaken;
	}
	
	/**
	 * Uses a different prefix from getImageTitle, so a temporary file never shares a name with the
	 * final one for the same timestamp.
	 */
	public String getTempImageTitle(long dateTaken){
		return "IMGTemp_" + dateTaken;
	}
}
