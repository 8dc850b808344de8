/*
 * Sends one signed HTTP POST on a worker thread and records the outcome in static arrays shared by
 * all instances, indexed by a slot each object takes when it is built. The constructor claims the
 * next slot from a wrap-around counter and marks it SERVER_BUSY. run then calls doAction, which
 * gets the request from the subclass, adds a signature header computed over the body, executes it
 * with timeouts, rejects non-success statuses and passes the response back to the subclass.
 * Finally run stores the message and a final status in the slot, so a status other than
 * SERVER_BUSY there means the work has finished.
 */
package com.qualavan.ccpal.net;

import android.content.Context;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.RandomSignature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public abstract class ServerTalk implements Runnable {

	/**
	 * Size of the shared result arrays; slots are handed out again after this many objects have
	 * been constructed.
	 */
	static final int MAX_NUM_THREADS = 100;
	public static final int SERVER_OK = 0;
	public static final int SERVER_BUSY = 1;
	public static final int SERVER_ERROR = -1;
	static int threadIndex = 0;
	public static volatile int[] savedServerStatus = new int[MAX_NUM_THREADS];
	public static String[] savedServerMessage = new String[MAX_NUM_THREADS];
	protected int TIMEOUT_HTTP_CONNECTION = C.TIMEOUT_HTTP_CONNECTION;
	protected int TIMEOUT_SOCKET_IO = C.TIMEOUT_SOCKET_IO;
	private final WeakReference<Context> _mContext;
	protected Context _context;
	protected String serverMessage;
	protected int myThreadId; // index of the thread (used as the index to
	// access savedServerStatus)

	public ServerTalk(Context context) {

		MyLog.d("ccpal", "ServerTalk object created!");
		this._mContext = new WeakReference<Context>(context);
		// A strong reference is taken at construction and used for resource strings in run, so the
		// context stays reachable for the life of this object.
		this._context = _mContext.get();
		myThreadId = getNextThreadId();
		// Marked busy before the thread starts, so a reader polling this slot never sees a status
		// left over from an earlier object that used the same slot.
		savedServerStatus[myThreadId] = SERVER_BUSY;
	}

	/**
	 * The method is synchronized on the class, so concurrent constructors touching the static
	 * threadIndex get different slots.
	 */
	static synchronized int getNextThreadId() {
		// Pre-increment then wrap: the first call returns 1, and once the index reaches 99 the
		// next call returns 0, so slot 0 is used only after a wrap.
		if (++threadIndex >= MAX_NUM_THREADS)
			threadIndex = 0;
		return threadIndex;
	}

	public int getThreadId() {
		return myThreadId;
	}

	public void run() {

		MyLog.d("ccpal", "ServerTalk thread starts to run!");
		int retValue;

		try {

			if (doAction())
				retValue = SERVER_OK;
			else
				retValue = SERVER_ERROR;

		} catch (NspNetworkException e) {
			MyLog.w("ccpal", "IO error when talking to server. Probably network problem? Error msg: " + e.toString());
			e.printStackTrace();
			// Failures to reach the server are reported with the no-network message.
			serverMessage = _context.getString(R.string.net_msg_no_network);
			retValue = SERVER_ERROR;
		} catch (Exception e) {
			MyLog.e("ccpal", "Unexpected exception in ServerTalk::run(): " + e.toString());
			e.printStackTrace();
			// Every other failure, including a non-success HTTP status thrown from doAction, is
			// reported as a server error with the exception text.
			serverMessage = String.format(_context.getString(R.string.net_msg_wrong_server), e.toString());
			retValue = SERVER_ERROR;
		}

		// The message is written before the status, so it is already in place when the status
		// leaves SERVER_BUSY.
		savedServerMessage[myThreadId] = serverMessage;
		savedServerStatus[myThreadId] = retValue;
	}

	boolean doAction() throws Exception {

		HttpPost commandToExecute = prepareHttpPostRequest();

		// A subclass returning null is treated as a failure and no network call is made.
		if (commandToExecute == null)
			return false;

		String bodyContent = httpEntityToString(commandToExecute.getEntity());
		// The signature must be added before execute, because it is sent as a request header.
		setSignature(commandToExecute, bodyContent);

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_HTTP_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET_IO);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse response;

		try {
			// Execute HTTP Post Request
			response = httpClient.execute(commandToExecute);			
		} catch (IOException e) {
			// Any IOException during execute becomes NspNetworkException so run shows the
			// no-network message; the original exception text is not kept.
			throw new NspNetworkException("doAction() failed to execute client.execute(post);");
		}

		int lineStatus = response.getStatusLine().getStatusCode();
		// Only 200 and 204 count as success; for example, a 500 logs the response body and throws.
		if (lineStatus != HttpStatus.SC_OK && lineStatus != HttpStatus.SC_NO_CONTENT) {
			MyLog.e("ccpal", "ServerTalk::doAction() - HTTP return status is not OK," + lineStatus);
			MyLog.d("ccpal", "Dump http response : " + httpEntityToString(response.getEntity()));
			throw new Exception("HTTP return status is not OK," + lineStatus);
		}

		return processHttpPostResponse(response);
	}

	protected void setSignature(HttpPost commandToExecute, String bodyContent) {

		// The signature is computed over the body text; a request without an entity is signed over
		// the string "(null)".
		String signature = RandomSignature.generate(bodyContent);
		commandToExecute.addHeader(C.NSP_HEADER_SIGNATURE, signature);
	}

	protected String httpEntityToString(HttpEntity httpEntity) throws IOException {

		if (httpEntity == null) {			
			return "(null)";
		}

		ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
		httpEntity.writeTo(memoryStream);
		// The bytes are decoded with the platform default charset.
		return memoryStream.toString();
	}

	/**
	 * Returning null makes doAction return false.
	 */
	public abstract HttpPost prepareHttpPostRequest() throws IOException;

	/**
	 * Called only after a 200 or 204 status; the return value decides between SERVER_OK and
	 * SERVER_ERROR.
	 */
	protected abstract boolean processHttpPostResponse(HttpResponse response) throws Exception;

}
