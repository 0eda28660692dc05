/*
 * Bridges JavaScript file requests from a hybrid WebView to MDHFileProvider and posts each outcome
 * back as JavaScript through MDHWebView.postLoadUrl. Requests arrive as JSON strings carrying a
 * filepath and, for writes and truncation, data and an offset. Each public request method returns
 * at once and does its work on a new thread. Results travel two ways: callbackId methods go
 * through MDHCommon.makeSuccessResult/makeErrorResult, while readFile, writeFile and truncateFile
 * call MDHStorage.FileMgr reader_/writer_ functions with the path. Failures are mapped to fixed
 * negative codes by exception type, and release() must come only after outstanding work has
 * finished.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHFileProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonException;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the three references shared by every request method; no other state is kept between
 * requests, so concurrent calls do not coordinate with each other.
 */
public class MDHFileAgent {

	/**
	 * Every report casts this to MDHybridActivity.MDHWebView, so the WebView given to the
	 * constructor must be of that type.
	 */
	public WebView webView = null;
	public Context context = null;
	/**
	 * Unlike webView, this is read from the field when each worker thread runs, not when the
	 * request method is called.
	 */
	public MDHFileProvider fileProvider = null;

	/**
	 * constructor
	 * 
	 * @param context
	 * @param webview
	 */
	public MDHFileAgent(Context context, WebView webview) {
		this.webView = webview;
		this.context = context;
		// The provider is built eagerly from the same context and WebView, so every method can use
		// it without a null check until release().
		fileProvider = new MDHFileProvider(this.context, this.webView);
	}

	// 해제시 메모리 해제를 유발하는 변수들을 null 처리 해야한다.
	// 리스너 바인딩 되어 있는 클래스 변수들은 모두 쥐어져 있으면 메모리에서 해제 되지 않는다.
	public void release() {
		// Clears the references so the WebView and Context can be collected; the provider is
		// released before its field is nulled, and afterwards no request method can run because
		// each worker dereferences fileProvider.
		webView = null;
		context = null;
		fileProvider.release();
		fileProvider = null;
	}
	
	/**
	 * 테스트케이스 파일을 읽어오는 함수
	 * 
	 */
	public void readTestCase(final String callbackId, final String json) {
		
		// Copied to a final local so the anonymous Runnable can use it; the worker keeps the
		// WebView it had at call time even if release() later clears the field.
		final WebView webView = this.webView;
		new Thread(new Runnable() {
	        public void run() {
	        	
	    		// The path is fixed, so the json argument plays no part in which file is read.
	    		String filePath = "www/Hybrid Platform API_Testcase ver1.0.xml";
				
				// Codes follow exception type: FileNotFoundException gives -10400, other
				// IOException -10408, anything else -10099. FileNotFoundException extends
				// IOException, so its handler must stay first.
				try {
					// Read from the app's asset tree as UTF-8 through the provider's readAsset.
					String result = fileProvider.readAsset(filePath, "UTF-8");
	
					// The whole content is logged, then wrapped in double quotes before
					// makeSuccessResult, unlike the numeric results other methods send unquoted.
					MDHCommon.LOG("read()" + result);
					
					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId,"\"" + result + "\""));
				} catch (FileNotFoundException e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10400)));
					e.printStackTrace();
				} catch (IOException e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10408)));
					e.printStackTrace();
				} catch (Exception e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,  Integer.toString(-10099)));
					e.printStackTrace();
				}
	        }
	    }).start();
	}
	
	/**
	 * 지정한 파일명의 파일을 읽어들이는 함수 
	 * @param json - 읽어들일 파일의 이름(또는 경로명)을 filepath 로 가진 JSON 문자열
	 */
	public void readFile(final String json) {

		final WebView webView = this.webView;
		new Thread(new Runnable() {
	        public void run() {
	        	
	    		// Starts empty so errors raised before the path is parsed, such as a JSON parse
	    		// failure, report an empty path to reader_onerror.
	    		String filePath = "";
				
				try {					
					// The cast assumes the top-level JSON value is an object; an array or bare
					// string throws ClassCastException and lands in the generic handler as -10099.
					// Malformed text throws JSONException and reports -10002.
					JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();

					// A missing key reports -10001, and the return leaves run() so no other event
					// is posted for this request.
					if(jsonObj.has("filepath") == false) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.reader_onerror(" +
								MDHCommon.ADD_QUOTATION(filePath) + ", " +
								MDHCommon.ADD_QUOTATION(Integer.toString(-10001)) + ")");
						return;
					}
					filePath = jsonObj.getString("filepath");

					// An empty path or the literal text null is refused with the same -10001 as a
					// missing key.
					if(filePath.equals("") || filePath.equals("null"))
					{
						((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.reader_onerror(" +
								MDHCommon.ADD_QUOTATION(filePath) + ", " +
								MDHCommon.ADD_QUOTATION(Integer.toString(-10001)) + ")");					
						return;
					}
					
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.reader_onloadstart(" + MDHCommon.ADD_QUOTATION(filePath) + ")");

					// reader_onloadstart has already been posted by now, so a failure here yields
					// onloadstart followed by reader_onerror instead of reader_onload.
					String result = fileProvider.readTextFile(filePath, "UTF-8");
	
					// The whole file content goes to the log before being quoted for
					// reader_onload.
					MDHCommon.LOG("read()" + result);
					
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.reader_onload(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " +
							MDHCommon.ADD_QUOTATION(result) + ")");					
					} 
				catch (FileNotFoundException e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.reader_onerror(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " +
							MDHCommon.ADD_QUOTATION(Integer.toString(-10400)) + ")");
					e.printStackTrace();
				} catch (IOException e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.reader_onerror(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " +
							MDHCommon.ADD_QUOTATION(Integer.toString(-10408)) + ")");
					e.printStackTrace();
				} catch (JSONException e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.reader_onerror(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " +
							MDHCommon.ADD_QUOTATION(Integer.toString(-10002)) + ")");
					e.printStackTrace();
				}
	        	catch (Exception e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.reader_onerror(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " +
							MDHCommon.ADD_QUOTATION(Integer.toString(-10099)) + ")");
					e.printStackTrace();
				}
	        }
	        }).start();
		}

	/**
	 * 지정한 파일명의 파일에 지정한 데이터 스트림을 저장하는 함수
	 * @param json - 기록할 파일 이름(filepath), 기록할 데이터(data), 기록 위치(offset)를 가진 JSON 문자열
	 */
	public void writeFile(final String json) {

		final WebView webView = this.webView;
		new Thread(new Runnable() {
	        public void run() {
	        	
	    		// Starts empty so a JSON parse failure reports an empty path to writer_onerror.
	    		String filePath = "";
				
				try {					
					JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();

					if(jsonObj.has("filepath") == false) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
								MDHCommon.ADD_QUOTATION(filePath) + ", " +
								MDHCommon.ADD_QUOTATION(Integer.toString(-10001)) + ")");
						return;
					}
					filePath = jsonObj.getString("filepath");

					if(filePath.equals("") || filePath.equals("null"))
					{
						((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
								MDHCommon.ADD_QUOTATION(filePath) + ", " +
								MDHCommon.ADD_QUOTATION(Integer.toString(-10001)) + ")");					
						return;
					}
					
					// data is required: without it getString throws JSONException and reports
					// -10002, and since filepath was already accepted, writer_onerror then gets
					// the real path.
					String jsonData = jsonObj.getString("data");
					
					// offset defaults to 0. It is read with getString and parsed, so a JSON number
					// 5 or string "5" both give 5, while "1.5" or "abc" throws
					// NumberFormatException and reports -10407.
					Long offset = 0L;
					if(jsonObj.has("offset") == true) 
						offset = Long.parseLong(jsonObj.getString("offset"));
					
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onwritestart(" + MDHCommon.ADD_QUOTATION(filePath) + ")");
					
					// writer_onwritestart has been posted before this call, so listeners see a
					// start event even when the write fails.
					Long written = fileProvider.writeFileAt(filePath, jsonData, offset.longValue());
					
					// The size is queried separately after the write; writer_oncomplete then gets
					// the written count and this length, both concatenated unquoted as numbers.
					long fileLength = fileProvider.getFileSize(filePath);
					
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_oncomplete(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " + written + ", " + fileLength + ")");					
					
					} 
					catch (NumberFormatException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
								MDHCommon.ADD_QUOTATION(filePath) + ", " +
								MDHCommon.ADD_QUOTATION(Integer.toString(-10407)) + ")");
						e.printStackTrace();
					}
					catch (FileNotFoundException e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " +
							MDHCommon.ADD_QUOTATION(Integer.toString(-10400)) + ")");
					e.printStackTrace();
				} catch (IOException e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " +
							MDHCommon.ADD_QUOTATION(Integer.toString(-10408)) + ")");
					e.printStackTrace();
				} catch (JSONException e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " +
							MDHCommon.ADD_QUOTATION(Integer.toString(-10002)) + ")");
					e.printStackTrace();
				}
	        	catch (Exception e) {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
							MDHCommon.ADD_QUOTATION(filePath) + ", " +
							MDHCommon.ADD_QUOTATION(Integer.toString(-10099)) + ")");
					e.printStackTrace();
				}
	        }
	        }).start();
		}
		
		/**
		 * 지정한 파일명의 파일을 지정한 길이만큼 잘라내는 함수
		 * @param json - 내용이 잘릴 파일의 이름(filepath)과 잘라낼 길이(offset)를 가진 JSON 문자열
		 */
		public void truncateFile(final String json) {
	
			final WebView webView = this.webView;
			new Thread(new Runnable() {
		        public void run() {
		        	
		    		String filePath = "";
					
					try {					
						JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();

						// Truncation shares the writer_ callbacks with writeFile: errors go to
						// writer_onerror with the same codes, and success to writer_ontruncate.
						if(jsonObj.has("filepath") == false) {
							((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
									MDHCommon.ADD_QUOTATION(filePath) + ", " +
									MDHCommon.ADD_QUOTATION(Integer.toString(-10001)) + ")");
							return;
						}
						filePath = jsonObj.getString("filepath");

						if(filePath.equals("") || filePath.equals("null"))
						{
							((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
									MDHCommon.ADD_QUOTATION(filePath) + ", " +
									MDHCommon.ADD_QUOTATION(Integer.toString(-10001)) + ")");					
							return;
						}
																 
						// Without an offset the provider is called with length 0; the value is
						// parsed as in writeFile, so a non-integer reports -10407.
						Long offset = 0L;
						if(jsonObj.has("offset") == true) 
							offset = Long.parseLong(jsonObj.getString("offset"));
						
						// The length returned by the provider is sent unquoted to
						// writer_ontruncate; no start event is posted before this call, unlike
						// writeFile.
						Long newFileLength = fileProvider.truncateFile(filePath, offset.longValue());
						
						((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_ontruncate(" +
								MDHCommon.ADD_QUOTATION(filePath) + ", " + newFileLength + ")");					
						
						} 
						catch (NumberFormatException e) {
							((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
									MDHCommon.ADD_QUOTATION(filePath) + ", " +
									MDHCommon.ADD_QUOTATION(Integer.toString(-10407)) + ")");
							e.printStackTrace();
						}
						catch (FileNotFoundException e) {
							((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
									MDHCommon.ADD_QUOTATION(filePath) + ", " +
									MDHCommon.ADD_QUOTATION(Integer.toString(-10400)) + ")");
							e.printStackTrace();
						} catch (IOException e) {
							((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
									MDHCommon.ADD_QUOTATION(filePath) + ", " +
									MDHCommon.ADD_QUOTATION(Integer.toString(-10408)) + ")");
							e.printStackTrace();
						} catch (JSONException e) {
							((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
									MDHCommon.ADD_QUOTATION(filePath) + ", " +
									MDHCommon.ADD_QUOTATION(Integer.toString(-10002)) + ")");
							e.printStackTrace();
						}
			        	catch (Exception e) {
							((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:MDHStorage.FileMgr.writer_onerror(" +
									MDHCommon.ADD_QUOTATION(filePath) + ", " +
									MDHCommon.ADD_QUOTATION(Integer.toString(-10099)) + ")");
							e.printStackTrace();
						}
		        }
		        }).start();
			}
		
		/**
		 * 가용 용량을 알려주는 함수
		 * @param callbackId - 현재 로컬 저장공간의 가용용량을 전달받을 콜백 ID
		 */
		public void getFreeSpace(final String callbackId) {
	
			final WebView webView = this.webView;
			new Thread(new Runnable() {
		        public void run() {

					// MDHCommonException carries its own code, which is forwarded through
					// getErrorCode; any other failure reports -10099.
					try {
						long freeSpace = fileProvider.getFreeSpace();
		
						// When the provider returns -1 nothing is posted, so the JavaScript
						// callback receives neither a success nor an error result.
						if (freeSpace != -1L) {
							((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, Long.toString(freeSpace)));
						}
					} 
					catch (MDHCommonException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(e.getErrorCode())));
						e.printStackTrace();
					}
					catch (Exception e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,  Integer.toString(-10099)));
						e.printStackTrace();
					}
		        }
		        }).start();
			}
		
		/**
		 * 지정한 파일을 가지고 있는지 체크해주는 함수
		 * @param json - 체크할 파일의 이름(또는 경로명)을 filepath 로 가진 JSON 문자열
		 * 결과로 지정한 파일이 있는지 여부 (true or false) 를 전달한다.
		 */
		public void checkFileExists(final String callbackId, final String json) {

			final WebView webView = this.webView;
			new Thread(new Runnable() {
		        public void run() {	        	

					try {
						// Stays empty when filepath is absent; unlike the reader/writer methods
						// there is no -10001 check, so the empty name goes straight to the
						// provider.
						String fileName = "";

						// Malformed JSON reports -10002, a SecurityException -10401, a provider
						// MDHCommonException its own code, anything else -10099.
						JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();
			
						if(jsonObj.has("filepath")) {
							fileName = jsonObj.getString("filepath");
						} 
			
						// The boolean reaches makeSuccessResult as the bare text true or false.
						boolean isExists = fileProvider.fileExists(fileName);
			
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, Boolean.toString(isExists)));
					} catch (JSONException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,Integer.toString(-10002)));
						e.printStackTrace();

					} catch (MDHCommonException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(e.getErrorCode())));
						e.printStackTrace();
					}
					catch (SecurityException e){
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,  Integer.toString(-10401)));
						e.printStackTrace();
					}
					catch (Exception e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));
						e.printStackTrace();
					}
		        }
		        }).start();
			}
		
		/**
		 * 지정한 파일을 삭제하는 함수
		 * @param json - 삭제할 파일의 이름(또는 경로명)을 filepath 로 가진 JSON 문자열
		 * 삭제에 성공하면 "OK" 를 전달한다.
		 */
		public void deleteFile(final String callbackId, final String json) {

			final WebView webView = this.webView;
			new Thread(new Runnable() {
		        public void run() {	        	
		        	
					try {
						// Stays empty when filepath is absent and is still handed to the
						// provider's deleteFile.
						String fileName = "";	
						
						JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();
			
						if(jsonObj.has("filepath")) {
							fileName = jsonObj.getString("filepath");
						}
						
						// Success is posted only when the provider returns true; a false return
						// posts nothing, so the callback receives no result. OK is quoted so it
						// arrives as a string.
						if (fileProvider.deleteFile(fileName))
							((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION("OK")));
						
					} catch (FileNotFoundException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10400)));
						e.printStackTrace();
					}
					catch (SecurityException e){
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10401)));
						e.printStackTrace();
					}
					catch (JSONException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10002)));
						e.printStackTrace();			
					} catch (IOException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10408)));
						e.printStackTrace();
					} catch (MDHCommonException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,  Integer.toString(e.getErrorCode())));
						e.printStackTrace();
					} 
					catch (Exception e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));
						e.printStackTrace();			
					}
		        }
		        }).start();
			}
		
		/**
		 * 로컬 저장 경로의 스트링을 알려주는 함수
		 * @param callbackId - 현재 로컬 저장공간의 경로를 전달받을 콜백 ID
		 */
		public void getStoragePath(final String callbackId) {
			
			final WebView webView = this.webView;
			new Thread(new Runnable() {
		        public void run() {

					try {
						// The string returned by listFiles is passed to makeSuccessResult without
						// ADD_QUOTATION, unlike the OK sent by deleteFile.
						String path =fileProvider.listFiles();
		
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, path));

					} catch (MDHCommonException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(e.getErrorCode())));
						e.printStackTrace();
					}
					catch (Exception e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));
						e.printStackTrace();
					}
		        }
		        }).start();
			}
		
		/**
		 * 지정한 파일의 사이즈를 알려주는 함수
		 * @param json - 사이즈를 확인할 파일의 이름(또는 경로명)을 filepath 로 가진 JSON 문자열
		 * 결과로 해당 파일의 사이즈를 전달한다.
		 */
		public void getFileSize(final String callbackId, final String json) {

			final WebView webView = this.webView;
			new Thread(new Runnable() {
		        public void run() {	        	
		        	
					try {
						// Stays empty when filepath is absent; the provider is still queried with
						// the empty name.
						String fileName = "";

						JSONObject jsonObj = (JSONObject) new JSONTokener(json).nextValue();
			
						if(jsonObj.has("filepath")) 
							fileName = jsonObj.getString("filepath");
			
						// The Long is unboxed and sent as a decimal string; FileNotFoundException
						// reports -10400 and other IOException -10408, so those handlers must keep
						// that order.
						Long fileSize = fileProvider.getFileSize(fileName);
			
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, Long.toString(fileSize.longValue())));

					} catch (MDHCommonException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,Integer.toString(e.getErrorCode())));
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10400)));
						e.printStackTrace();
					} catch (IOException e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10408)));
						e.printStackTrace();
					} catch (SecurityException e){
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10401)));
						e.printStackTrace();
					}
					catch (Exception e) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));
						e.printStackTrace();
					}
		        }
		        }).start();
			}	
}
