package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.common.Base64;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Bridges the camera and the image picker to the web page. It keeps one pending request at a time
 * and answers it through postLoadUrl on the MDHWebView.
 */
public class MDHCameraProvider {

	public WebView webView = null;
	public Context context = null;

	/**
	 * Set only by takePicture. handleActivityResult reads it for the camera group, so a camera
	 * result must follow a takePicture call on this same instance.
	 */
	private Uri imageUri = null; // The file URI to save the image
	private int quality; // The quality of the output image, range from 0-100
	/**
	 * Overwritten by every takePicture or getImage call, so a second request before the first
	 * returns answers under the newer callback ID.
	 */
	private String callbackId = "";
	private String saveDirectory = "";
	
	/**
	 * Constructor
	 * 
	 * @param context A Context object
	 * @param webView A MDHWebView to handle MDH API Call
	 */
	public MDHCameraProvider(Context context, WebView webView) {
		
		this.webView = webView;
		this.context = context;
		
		// Photos go under the app's external files directory in a "camera" subfolder. If that
		// folder cannot be created, they go in the files directory itself.
		File saveDir = context.getExternalFilesDir(null);
		this.saveDirectory = saveDir.getPath() + "/camera";
		File saveDirPathFile = new File(saveDirectory);
		
		if (!saveDirPathFile.exists()) {
			if (!saveDirPathFile.mkdirs()) {
				this.saveDirectory = saveDir.getPath();
			}
		}
	}
	
	/**
	 * Release MDHCameraProvider
	 */
	public void release() {
		this.context = null;
		this.webView = null;
	}
	
	/**
	 * Take camera screen by using camera application
	 * 
	 * @param callbackId Callback ID for the executing MDH API
	 * @param quality The quality of the output image, range from 0-100
	 * @param uniqueRequestCode Unique to onActivityResult request code 
	 */
	public void takePicture(String callbackId, int quality, int uniqueRequestCode) {
		
		MDHCommon.LOG("MDHCameraProvider.takePicture()");
		
		this.callbackId = callbackId;
		this.quality = quality;
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		String strState = Environment.getExternalStorageState();
		
		if (strState.equals(Environment.MEDIA_MOUNTED)) {
			// The fixed file name means each capture overwrites the previous picture.
			File picture = new File(saveDirectory, "MDHybrid.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
			// Kept so the result handler can read back the file the camera app was told to write.
			imageUri = Uri.fromFile(picture);

			// Take Picture Request Code base is 0x0220, Base64 is 0x0001, FileURI is 0x0002 
			((Activity) this.context).startActivityForResult(intent, 0x0220 + uniqueRequestCode + 1);
		}
	}
	
	/**
	 * Get an image by using gallery or file application
	 * 
	 * @param callbackId Callback ID for the executing MDH API
	 * @param quality The quality of the output image, range from 0-100
	 * @param selectFrom input selectFrom parameter at MDH.Media.Camera.getImage()
	 * @param uniqueRequestCode Unique to onActivityResult request code
	 */
	public void getImage(String callbackId, int quality, int selectFrom, int uniqueRequestCode) {
		
		MDHCommon.LOG("MDHCameraProvider.getImage()");
		
		this.callbackId = callbackId;
		this.quality = quality;
		
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		Intent chooser = Intent.createChooser(intent, new String("Get Picture"));
		
		// Gallery, File Request Code base is 0x0200, (selectFrom + 1) is shifted to high nibble, Base64 is 0x0001, FileURI is 0x0002 
		((Activity) this.context).startActivityForResult(chooser, 0x0200 + ((selectFrom + 1) << 4) + uniqueRequestCode + 1);
	}
	
	/**
	 * Compress image and send it in Base64 to the Web
	 * 
	 * @param bmp bmp to compress
	 * @return Returns the Image in Base64
	 */
	private final String processPicture(Bitmap bmp) {
		
		MDHCommon.LOG("11 processPicture" + this.callbackId);
		
		ByteArrayOutputStream jpeg_data = new ByteArrayOutputStream();
		
		try {
			// Quality is passed straight to Bitmap.compress, which accepts 0 to 100.
			if (bmp.compress(Bitmap.CompressFormat.JPEG, this.quality, jpeg_data)) {
				byte[] code = jpeg_data.toByteArray();
				// Encode a byte array into Base64.
				byte[] output = Base64.encode(code);
				
				String encodedImage = new String(output);
				
				MDHCommon.LOG("22 processPicture" + this.callbackId + encodedImage);
				((MDHybridActivity.MDHWebView)(this.webView)).postLoadUrl(MDHCommon.makeSuccessResult(this.callbackId, MDHCommon.ADD_QUOTATION(encodedImage)));
				return encodedImage;
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			((MDHybridActivity.MDHWebView)this.webView).postLoadUrl(MDHCommon.makeErrorResult(this.callbackId, Integer.toString(-10099)));
		}
		
		return "";
	}
	
	/**
	 * Process for onActivityResult
	 * 
	 * @param requestCode Unique to onActivityResult request code 
	 * @param resultCode The integer result code returned by the child activity
	 * @param intent An Intent, which can return result data to the caller
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		
		MDHCommon.LOG("MDHCameraProvider.onActivityResult() requestCode = " + requestCode + ", resultCode = " + resultCode);
		
		// Get request group
		int reqGroup = (requestCode / 16) - 1;
		// Get request type
		int reqType = (requestCode % 16) - 1;

		// Check Cancel First
		if (resultCode == Activity.RESULT_CANCELED) {
			((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(this.callbackId, Integer.toString(-10003)));
		} else if (resultCode == Activity.RESULT_OK) {
			// Camera
			if (reqGroup == 1) {
					try {
						// The bitmap is decoded even for the URI-only type, so an unreadable file
						// reports -10099 in both cases.
						Bitmap bmp = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), this.imageUri);
						
						if (reqType == 0) {
							processPicture(bmp);
						} else if (reqType == 1) {
							((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(this.callbackId, MDHCommon.ADD_QUOTATION(imageUri.toString())));
						}
					} catch (IOException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(this.callbackId, Integer.toString(-10099)));
					}
				// Gallery or File
			} else if ((reqGroup == 0) || (reqGroup == 2)) {
				
				// This branch already has RESULT_OK, so the cancel and else branches below never
				// run here.
				if (resultCode == Activity.RESULT_OK) {
					Uri imgUri = intent.getData();
					
					ContentResolver cr = this.context.getContentResolver();
					Bitmap bmp;
					
					if (reqType == 0) {
						try {
							// If the stream cannot be opened, the stack trace is printed and no
							// result is sent to the page.
							bmp = BitmapFactory.decodeStream(cr.openInputStream(imgUri));
							processPicture(bmp);
							// Recycled right after encoding to free the full-size decode quickly;
							// content that cannot be decoded gives no bitmap.
							if (bmp != null) {
								bmp.recycle();
							}
							bmp = null;
							System.gc();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					} else if (reqType == 1) {
						// The path comes from the MediaStore DATA column; content from a provider
						// without that column or path (a documents provider) is answered -10099.
						Cursor cursor = this.context.getContentResolver().query(imgUri,
								null, null, null, null);
						cursor.moveToFirst();
						int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						String strImagePath = (dataIndex < 0) ? null : cursor.getString(dataIndex);
						if (strImagePath == null) {
							cursor.close();
							((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(this.callbackId, Integer.toString(-10099)));
							return;
						}
						File imgFile = new File(strImagePath);
						Uri imageUri = Uri.fromFile(imgFile);
						cursor.close();
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(this.callbackId, MDHCommon.ADD_QUOTATION(imageUri.toString())));
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(this.callbackId, Integer.toString(-10099)));
				} else {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(this.callbackId, Integer.toString(-10099)));
				}
			}
		} else {
			((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(this.callbackId, Integer.toString(-10099)));
		}
	}
}
