/*
 * Sends a phone's data to a peer over TCP after joining the peer's Wi-Fi hotspot. run is the whole
 * sequence: it joins the hotspot, opens the socket, exchanges a handshake and a JSON header, then
 * sends contacts, call log, SMS, pictures, video, music, apps and files in a fixed order. Each
 * file goes as header, wait for a reply, raw bytes, wait for a reply. Progress, per-category
 * status and the final result are posted to the Handler. The volatile cancel flag, failTime and
 * the unreported byte count are shared by all send methods, and the thread from getThread must be
 * started by the caller.
 */
package com.letv.euitransfer.flash.tcp;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.model.FileItem;
import com.letv.euitransfer.flash.model.NetModel;
import com.letv.euitransfer.flash.model.SendItem;
import com.letv.euitransfer.flash.model.StatusModel;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.flash.utils.WifiAdmin;
import com.letv.euitransfer.receive.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 闪电传输客户端
 * 
 */
public class TcpClient implements Runnable {
	public static String TAG = "TcpClient";
	private Context mContext;
	private Handler myHandler;
	private Thread mThread;
	/**
	 * Counts null replies. getMessage resets it to 0 whenever data arrives, so it only measures
	 * consecutive timeouts, and the picture and data loops throw once it passes 3.
	 */
	private int failTime = 0;
    /**
     * Volatile because Concel is called from another thread while run and the send loops read it.
     */
    private volatile boolean isConcel = false;
    private long unreportedBytes;// 临时记录已发送但还未上报的字节数
    private long totalSize;
    /**
     * Bytes per progress report, set lazily from totalSize on the first report, so totalSize must
     * be read before any file bytes are counted.
     */
    private long reportThreshold;
    private boolean isEndOver;
	public TcpClient(Context mContext, Handler myHandler) {
		super();
		this.mContext = mContext;
		this.myHandler = myHandler;
		// The thread is created but not started here.
		mThread = new Thread(this);
	}

	public Thread getThread() {
		return mThread;
	}
	
	/**
	 * Loops stop at their next check, sendFile stops partway through a file, and the finally in
	 * run then tells the peer "eui_concel".
	 */
	public void Concel()
	{
	    isConcel = true;
	}

	@Override
	public void run() {
	    // A partial wake lock keeps the CPU running with the screen off; each return path in run
	    // releases it, either directly or through the finally.
	    PowerManager  powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);  
        android.os.PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  
                "transfer");  
        wl.acquire();  
		boolean is_connected = false;
		Socket tcpSocket = null;
		// Holds the peer hotspot's SSID, password, IP and port used below.
		NetModel mine = TransferApplication.getInstance().getMyNet();
		if(mine !=  null)//判断自己是否有没有有创建热点
		{
			int connectCount = 0;
			int waitCount = 0;
			// About 29 one-second checks. The join request is repeated every fifth check (0, 5,
			// ... 25), giving 6 attempts before SOCKET_CONNECT_FAIL.
			int timeMax = 28;//等待连接成功的时间
			LogUtils.i(" client ,connect socket ");
			myHandler.sendEmptyMessage(Constants.SOCKET_CREATE_HEADER);
			//获取需要转移的数据json
			String tcpHeader = FilesHelper.getCountJsonByData(mContext, myHandler);
			myHandler.sendEmptyMessage(Constants.SOCKET_CONNECTING);
			// 等待连接热点
			while (true) {
				// If already connected, the loop breaks at once. Otherwise it sleeps and rechecks
				// until waitCount passes timeMax, and the fall-through break also ends it then. An
				// interrupted sleep rechecks without counting.
				boolean connected = WifiAdmin.getmInstance(this.mContext).isConnected(this.mContext, mine.getSSID());
				// 若是是连接失败的则再重新连接
				if (connected == false) {
				    if(isConcel)
				    {
				        break;// the connect loop below reports the cancel
				    }
				    if (waitCount <= timeMax) {
				        if(waitCount%5==0)
				        {
				            WifiAdmin.getmInstance(mContext).connectToNewNetwork(mine.getSSID(), mine.getPWD());
				        }
                        try {
                            Thread.sleep(1000);
                            waitCount++;
                            LogUtils.i(" waiting ap connecting ...");
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            continue;
                        }
                    }
				}
				break;
			}
			// Only a timeout gets here with waitCount past the limit. A cancel leaves it in range,
			// so the socket loop reports the cancel instead.
			if(waitCount > timeMax)
			{
			    myHandler.sendEmptyMessage(Constants.SOCKET_CONNECT_FAIL);//发送连接失败消息
			    wl.release();
			    return;
			}
			// Up to 60 attempts 500 ms apart, about 30 seconds. A bad port string is caught like a
			// refused connection. The sleep also runs once after a successful connect.
			while (tcpSocket == null) {
			    if(isConcel)
			    {
			        break;// reported below, as tcpSocket is still null
			    }
				if (++connectCount > 60) {// 连续连接60次没有成功的话 链接失败跳转界面
					break;// reported below
				}
				LogUtils.i(TAG, " wait connect socket count: "+connectCount);
				try {
					tcpSocket = new Socket(mine.getIP(), Integer.valueOf(mine.getPORT()));
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
				// 连接休眠
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
			// The limit break leaves connectCount at 61, which is distinct from the cancel case.
			if(connectCount > 60)
			{
			    myHandler.sendEmptyMessage(Constants.SOCKET_CONNECT_FAIL);
			    wl.release();
			    return ;
			}
			// 连接socket失败
			if (tcpSocket == null) {
				myHandler.sendEmptyMessage(Constants.SOCKET_CONNECT_FAIL);// 连接服务器失败消息
				wl.release();
				return;
			} else {
				is_connected = true;
				myHandler.sendEmptyMessage(Constants.SOCKET_CONNECT_SUCESS);
			}
			// 连接上服务器
			try {
				// The loop body runs once; the break at its end always leaves it.
				while (is_connected) {
				    if(isConcel)
                    {
			            return;
			        }
					// A 5 s read timeout bounds the blocking reads in getMessage after data is
					// seen. Nagle is off so short control messages go out at once. Linger up to 30
					// s on close gives queued data time to leave.
					tcpSocket.setSoTimeout(5000);
					tcpSocket.setTcpNoDelay(true);
					tcpSocket.setSoLinger(true,30);
					tcpSocket.setKeepAlive(true);
					//发送第1个ok 用来判断当前网络状态是否正常
					sendMessage("eui_ok1", tcpSocket.getOutputStream());
					// A null reply (timeout) makes equals throw, which ends in the generic catch
					// and SOCKET_EXCEPTION.
					String response = getMessage(tcpSocket.getInputStream());
					// On any other reply the header is not sent, but the next reply is still read.
					if (response.equals("connect_ok")) {
						sendMessage(tcpHeader, tcpSocket.getOutputStream());
					}
					// Read before any progress is counted, since sendProcessMessage derives its
					// threshold from it.
					totalSize = TransferApplication.getInstance().getTotalSize();
					String ans = getMessage(tcpSocket.getInputStream());
					// "json_ok" starts the transfer, "over_size" posts SOCKET_OVERSIZE, and any other
					// reply posts SOCKET_EXCEPTION.
					if (ans.equals("json_ok")) {
					    // Only the contact, call and SMS ids send a file. Any other id still gets
					    // its start and end status messages.
					    ArrayList<SendItem> sendlist = TransferApplication.getInstance().restoreList;
					    for (SendItem se : sendlist) {
					        // 更新界面 准备发送该项数据
					        sendStatusMessage(new StatusModel(se.id, 1));
					        switch (se.id) {
					            case Constants.MY_CONTACT_ID:// 通讯录
					                sendContactFile(Constants.CACHE_FILEPATH + "/" + Constants.VCF_NAME, "contact",
		                                    tcpSocket);
		                            break;
	                            case Constants.MY_CALLS_ID:// 通话记录
	                                sendContactFile(Constants.CACHE_FILEPATH + "/" + Constants.CALL_NAME, "calls", tcpSocket);
	                                break;
	                            case Constants.MY_MSG_ID:// 短信
	                                sendContactFile(Constants.CACHE_FILEPATH + "/" + Constants.MSG_NAME, "sms", tcpSocket);
	                                break;
	                            default:
	                                break;
	                        }
	                        // Flushes the bytes left below the report threshold so the category's
	                        // progress is fully posted before its end status.
	                        sendProcessTypeMessage();
	                        sendStatusMessage(new StatusModel(se.id, 2));
					    }
					    // 更新界面 准备发送图片
					    sendStatusMessage(new StatusModel(Constants.MY_IMG_ID, 1));
		                // 图片list 是所有类型图片的大集合
		                sendImgLists(mContext, tcpSocket);
		                sendProcessTypeMessage();
		                // 更新界面 结束发送图片
		                sendStatusMessage(new StatusModel(Constants.MY_IMG_ID, 2));
		                // 更新界面 准备发送视频
		                sendStatusMessage(new StatusModel(Constants.MY_VIDEO_ID, 1));
		                sendDataLists(TransferApplication.getInstance().getVideoLists(), tcpSocket, "video");
		                sendProcessTypeMessage();
		                // 更新界面 结束发送视频
		                sendStatusMessage(new StatusModel(Constants.MY_VIDEO_ID, 2));
		                // 更新界面开始发送音乐
		                sendStatusMessage(new StatusModel(Constants.MY_AUDIO_ID, 1));
		                sendDataLists(TransferApplication.getInstance().getAudioLists(), tcpSocket, "music");
		                sendProcessTypeMessage();
		                // 更新界面结束发送音乐
		                sendStatusMessage(new StatusModel(Constants.MY_AUDIO_ID, 2));
		                // 更新界面开始发送应用程序
		                sendStatusMessage(new StatusModel(Constants.MY_APPS_ID, 1));
		                sendDataLists(TransferApplication.getInstance().getAllAppsLists(), tcpSocket, "apk");
		                sendProcessTypeMessage();
		                // 更新界面结束发送应用程序
		                sendStatusMessage(new StatusModel(Constants.MY_APPS_ID, 2));
		                // 更新界面开始发送所有文件
		                sendStatusMessage(new StatusModel(Constants.MY_FILE_ID, 1));
		                // 先发送档案 再发送压缩档案
		                sendDataLists(TransferApplication.getInstance().getDocumentLists(), tcpSocket, "file");
		                // 发送压缩档案
		                sendDataLists(TransferApplication.getInstance().getZipLists(), tcpSocket, "file");
		                // 发送apk档案
		                sendDataLists(TransferApplication.getInstance().getApkLists(), tcpSocket, "file");
		                // Cancel checks in the send loops only end those loops, so run reaches
		                // this point and reports the cancel as SOCKET_EXCEPTION.
		                if(isConcel)
		                {
		                    myHandler.sendEmptyMessage(Constants.SOCKET_EXCEPTION);
		                    return;
		                }
		                sendProcessTypeMessage();
		                // 更新界面结束发送所有文件
		                sendStatusMessage(new StatusModel(Constants.MY_FILE_ID, 2));
		                // 结束后发送确认信息
		                if(isConcel)
		                {
		                    return;
		                }
		                // A failure to send the final marker is only logged, and SOCKET_SUCCESS is
		                // still posted.
		                try {
                            sendAllOver(tcpSocket);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(),e);
                        }
		                // 传输完成
		                myHandler.sendEmptyMessage(Constants.SOCKET_SUCCESS);
					}else if("over_size".equals(ans)){
						myHandler.sendEmptyMessage(Constants.SOCKET_OVERSIZE);
					} else {
						myHandler.sendEmptyMessage(Constants.SOCKET_EXCEPTION);
					}
					break;
				}
			} catch (IOException e) {
				LogUtils.e(TAG, " IO Exception message:" + e.getMessage());
				e.printStackTrace();
				myHandler.sendEmptyMessage(Constants.SOCKET_EXCEPTION);
			} catch (Exception e) {
				LogUtils.e(TAG, "message:" + e.getMessage());
				e.printStackTrace();
				myHandler.sendEmptyMessage(Constants.SOCKET_EXCEPTION);
			} finally {
                // tcpSocket is non-null here. Send errors are ignored because the socket may
                // already be broken.
                try{
                    if(isConcel)   
                    {           
                        sendMessage(FilesHelper.getSendMsg("eui_concel"), tcpSocket.getOutputStream());
                    }
                }catch(Exception ex){
                    
                }
                try{
                    wl.release();
                }catch(Exception w){
                    
                }
				try{
				    tcpSocket.close();
				}catch(Exception ex){
				    
				}
			}
		}
		else//当自己没有创建热点的时候发送ap模式失败 跳到退出
		{
			// No hotspot data means no peer to join, so this is reported as a connection failure
			// (SOCKET_CONNECT_FAIL).
			myHandler.sendEmptyMessage(Constants.SOCKET_CONNECT_FAIL);
			wl.release();
		}
	}
	private void sendAllOver(Socket tcpSocket) throws Exception{
		String msg = FilesHelper.getSendMsg("all_file_over");
		sendMessage(msg, tcpSocket.getOutputStream());
	}

	/**
	 * 发送通讯录、通话记录、短信
	 * 
	 * @param path
	 * @param type
	 * @param client
	 * @throws Exception
	 */
	private void sendContactFile(String path, String type, Socket client) throws Exception {
		// path is appended to the external storage root, so it must begin with a separator.
		String fullPath = Environment.getExternalStorageDirectory() + path;
		File f = null;
		FileItem obj = FilesHelper.createFileItem(fullPath);
		String header = FilesHelper.getFileJsonData(obj, type);
		LogUtils.i(TAG, "header==" + header);
		// With no header, nothing is sent and the peer is not asked about this item.
		if (header == null) {
			return;
		}
		
		try {
            f = new File(fullPath);
        } catch (Exception e) {
        }
		// A missing file or a directory is skipped silently, with no progress counted.
		if (f == null || f.isDirectory() || !f.isFile()) {
            return;
        }
        sendMessage(header, client.getOutputStream());
        String confirm = getMessage(client.getInputStream());
        LogUtils.i(TAG, "getMessage==" + confirm);
        // Unlike the list senders, this method never checks failTime, so null replies here only
        // raise the count for later checks.
        if (confirm == null) {
            failTime++;
        } else if (confirm.equals("confirm")) {
            sendFile(obj.getFullPath(), client.getOutputStream());
            String over = getMessage(client.getInputStream());
            LogUtils.i(TAG, "over==" + over);
            if (over == null) {
                failTime++;
            } else if (!over.equals("accepted")) {

            }
        } else {
            // confirm is non-null in this branch. Any reply other than "confirm" treats the file
            // as skipped by the peer, and its size is still added to progress.
            if (confirm == null) {
                throw new Exception();
            }
            sendProcessMessage(obj.getMSize());
        }
	}

	/**
	 * 发送图片
	 * 
	 * @param mContext
	 * @param client
	 * @throws Exception
	 */

	private void sendImgLists(Context mContext, Socket client) throws Exception {
		// All picture types come as one list and are tagged "picture" in each header.
		List<FileItem> allImgLists = TransferApplication.getInstance().getAllImagLists();
		for (FileItem obj : allImgLists) {
		    if(isConcel)
		    {
		        break;
		    }
			String header = FilesHelper.getFileJsonData(obj, "picture");
			LogUtils.i(TAG, "header==" + header);
			if (header == null) {
				continue;
			}
			File f = null;
			
			try {
                f = new File(obj.getFullPath());
            } catch (Exception e) {
            }
            if (f == null || f.isDirectory() || !f.isFile()) {
                continue;
            }
            sendMessage(header, client.getOutputStream());

            String confirm = getMessage(client.getInputStream());
            LogUtils.i(TAG, "getMessage==" + confirm);
            if (confirm == null) {
                failTime++;
            } else if (confirm.equals("confirm")) {
                sendFile(obj.getFullPath(), client.getOutputStream());
                String over = getMessage(client.getInputStream());
                if (over == null) {
                    failTime++;
                } else if (!over.equals("accepted")) {
                    // A non-null reply other than "accepted" stops the rest of the pictures, and
                    // the transfer moves on to video.
                    break;
                }
            } else {
                if (confirm == null) {
                    throw new Exception();
                }
                sendProcessMessage(obj.getMSize());
            }
			
			// failTime grows on each null reply. Past 3, the exception ends the whole transfer
			// through the catch in run, which posts SOCKET_EXCEPTION.
			if (failTime > 3) {
				throw new Exception();
			}

		}
	}

	/**
	 * type is put in each header to tell the peer which category the file belongs to. Unlike
	 * pictures, the reply after the bytes is not checked beyond null.
	 */
	private void sendDataLists(List<FileItem> items, Socket client, String type) throws Exception {
		for (FileItem obj : items) {
		    if(isConcel)
            {
                break;
            }
			String header = FilesHelper.getFileJsonData(obj, type);
			LogUtils.i(TAG, "header:" + header);
			if (header == null) {
				continue;
			}
			File f = null;
			
			try {
                f = new File( obj.getFullPath());
            } catch (Exception e) {
            }
            if (f == null || f.isDirectory() || !f.isFile()) {
                continue;
            }
            sendMessage(header, client.getOutputStream());
            String confirm = getMessage(client.getInputStream());
            LogUtils.i(TAG, "head:" + confirm);
            if (confirm == null) {
                failTime++;
            } else if (confirm.equals("confirm")) {
                sendFile(obj.getFullPath(), client.getOutputStream());
                String over = getMessage(client.getInputStream());
                LogUtils.i(TAG, "over==" + over);
                if (over == null) {
                    failTime++;
                }
            } else {
                // "pass" and any other non-null reply both count the file's size as progress
                // without sending its bytes.
                if (confirm.equals("pass")) {
                    sendProcessMessage(obj.getMSize());//send msg 

                } else {
                    if (confirm == null) {
                        throw new Exception();
                    }
                    sendProcessMessage(obj.getMSize());//send 模拟send

                }
            }
            // failTime past 3 means four null replies in a row. The exception reaches the catch in
            // run, which posts SOCKET_EXCEPTION.
            if (failTime > 3) {
                throw new Exception();
            }
			
		}
	}

	

	/**
	 * 发送一条消息
	 * 
	 * @param msg
	 * @param outputStream
	 * @throws Exception
	 */
	public void sendMessage(String msg, OutputStream outputStream) throws Exception {
		// Writes bytes in the platform default charset with no length prefix or delimiter. Message
		// boundaries rest on callers waiting for a reply between messages.
		outputStream.write(msg.getBytes());
		outputStream.flush();

	}

	/**
	 * 发送一个文件
	 * 
	 * @param filepath
	 * @param mOutStream
	 */
	public void sendFile(String filepath, OutputStream mOutStream) throws IOException {
	    FileInputStream mInputStream = null;
	    try {
	        mInputStream = new FileInputStream(new File(filepath));
	        // Reads 256 KiB at a time. A read or write error is logged and thrown on, so the send
	        // ends as failed. Cancel stops in the middle of a file.
	        byte[] buffer = new byte[256 * 1024];
	        int temp = 0;
	        // Progress is counted per chunk as it is written. A cancel break leaves the peer with
	        // a partial file and no end marker.
	        while ((temp = mInputStream.read(buffer)) != -1) {
	            if (isConcel)
	                break;
	            mOutStream.write(buffer, 0, temp);
	            sendProcessMessage(temp);
	            mOutStream.flush();
	        }
	    } catch (Exception e) {
	        Log.e(TAG, e.getMessage(),e);
	        throw e;
	    } finally {
	        if (mInputStream != null) {
	            try {
	                mInputStream.close();
	            } catch (IOException e) {
	            }
	        }
	    }
    }
	

	/**
	 * Posts with what 4 and the model as obj. Status 1 marks a category as starting and 2 as
	 * finished, in call order.
	 */
	public void sendStatusMessage(final StatusModel mode) {
		// Posts with what 4 and the model as obj, in call order.
		myHandler.obtainMessage(4, mode).sendToTarget();
	}

	/**
	 * 发送进度信息(消息类型)
	 */
	public void sendProcessTypeMessage() {
		// Posts what 3 with the boxed byte count, even when it is 0, then clears it so the next
		// category starts from zero.
		myHandler.obtainMessage(3, unreportedBytes).sendToTarget();
		unreportedBytes = 0;
	}

	/**
	 * 发送进度信息
	 */
	public void sendProcessMessage(long temp) {
		// For example, totalSize 50,000,000 gives a threshold of 5,000, so 256 KiB chunks are each
		// reported at once. Below 10,000 bytes the threshold is 0, is recomputed each call, and
		// every call reports.
		if (reportThreshold == 0) {
			reportThreshold = totalSize / 10000;
		}
		unreportedBytes += temp;
		if (unreportedBytes >= reportThreshold) {
			myHandler.obtainMessage(3, unreportedBytes).sendToTarget();
			unreportedBytes = 0;
		}
	}


	/**
	 * 获取一条消息
	 * 
	 * @param inputStream
	 * @return String
	 * @throws Exception
	 */

	public String getMessage(InputStream inputStream) throws Exception {

		// Waits by polling available() until bytes arrive, giving up with null after 10 seconds or
		// at once on cancel. The message ends once at least the number of bytes first seen as
		// available has been read, so a reply arriving in several pieces is cut at the first
		// piece.
		int length = 0;
		// The wait loop busy-polls available() without sleeping, so it keeps a core busy for up to
		// 10 seconds.
		int loadLength = 0;
		long old = System.currentTimeMillis();
		if (inputStream != null) {
			// 等待数据到达，超时返回null
			while (length == 0 && !isConcel) {
				length = inputStream.available();
				if (System.currentTimeMillis() - old > 10000) {
					return null;
				}
			}
			byte[] buffer = new byte[1024];
			String message = "";
			// Any arriving data clears the consecutive-failure count kept by the send loops.
			failTime = 0;
			if(isConcel)
			{
			    return null;
			}
			while (true) {
				// This read can block up to the 5 s socket timeout and then throws, which ends the
				// transfer through the catch in run.
				int temp = inputStream.read(buffer, 0, buffer.length);
				if (temp == -1) {
					break;
				}
				message = message + new String(buffer, 0, temp);
				loadLength += temp;
				// For example, if available() first reports 12 and a read returns 12, the loop
				// stops with those 12 bytes, even if more of the reply arrives later.
				if (loadLength >= length) {
					break;
				}

			}
			return message;
		} else {
			return null;
		}

	}

}
