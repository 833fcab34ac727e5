/*
 * Adapts an IFAA face manager to the AbstractAuthenticator contract. init takes the face manager
 * and a manager adapter from the application context, and the query methods delegate to the
 * adapter, passing the constant 4. Registration and authentication each run on a new named thread:
 * first a face check through AuthFace (optional for registration), then the request's IFAF JSON is
 * decoded, its Base64 identify data is sent to the trusted application with a command, and
 * buildResponse wraps the status as code 100 or 101. Deregistration skips the face check. Results
 * reach the caller only through AuthenticatorCallback.onResult on that worker thread, and a null
 * callback is tolerated.
 */
package com.zenletra.sdk.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Message;
import android.util.Base64;

import com.valmeza.etas.IfaaBaseInfo;
import com.google.gson.Gson;
import com.zenletra.sdk.auth.AbstractAuthenticator;
import com.zenletra.sdk.auth.AuthInfo;
import com.zenletra.sdk.auth.AuthenticatorCallback;
import com.zenletra.sdk.auth.AuthenticatorLOG;
import com.zenletra.sdk.auth.AuthenticatorResponseUtil;
import com.zenletra.sdk.auth.message.AuthenticatorMessage;
import com.zenletra.sdk.auth.message.AuthenticatorResponse;
import com.zenletra.sdk.authenticatorservice.face.adapter.IFAAManagerAdapter;
import com.zenletra.sdk.authenticatorservice.face.adapter.IFAAManagerFactoryAdapter;
import com.zenletra.sdk.authenticatorservice.face.adapter.ta.TACommands;
import com.zenletra.sdk.authenticatorservice.face.adapter.ta.TAInterationV1;
import com.zenletra.sdk.authenticatorservice.face.message.Response;
import com.zenletra.sdk.authenticatorservice.message.Result;

import org.ifaa.android.manager.face.IFAAFaceManager;
import org.ifaa.ifaf.OperationHeader;
import org.ifaa.ifaf.message.IFAFMessage;

public class FaceAuthenticatorAdapter extends AbstractAuthenticator {
	/**
	 * Names every worker thread started here and serves as the log tag in doRegister.
	 */
	public static final String THREADNAME = "face_auth_thread";
	/**
	 * Application context set by init and needed by sendMessageToTee.
	 */
	private Context mContext;
	/**
	 * Stays null until init sets it; isSupported, cancel and authenticate check it before use.
	 */
	private IFAAFaceManager ifaaFaceManager;
	/**
	 * getDeviceId, checkUserStatus, getEnabled, getIDList, startSystemEnrollManger and
	 * buildResponse use this without a null check, so init must have set it first.
	 */
	private IFAAManagerAdapter ifaaManagerAdapter;

	public FaceAuthenticatorAdapter() {
		super();
		AuthenticatorLOG.faceInfo("IFAAManager FaceAuthenticatorAdapter construct");
	}

	@Override
	public int init(Context ctx) {
		// Keeps the application context rather than the caller's, so the adapter does not hold on
		// to a shorter-lived context.
		this.mContext = ctx.getApplicationContext();
		int errCode = 100;
		try {
			this.ifaaFaceManager = IFAAManagerFactoryAdapter.getIFAAFaceManager(this.mContext);
			this.ifaaManagerAdapter = IFAAManagerAdapter.getInstance(this.mContext);
			if (this.ifaaManagerAdapter.isSupportIFAAManager()) {
				return errCode;
			}
		} catch (Exception e) {
			errCode = 111;
		}

		return errCode;
	}

	public String getDeviceId() {
		return this.ifaaManagerAdapter.getDeviceID();
	}

	/**
	 * AuthFace.process calls this after every wait, whatever the outcome.
	 */
	public void cancel() {
		if (this.ifaaFaceManager != null) {
			this.ifaaFaceManager.cancel(0);
		} else {
			AuthenticatorLOG.faceErr("FaceAuthenticatorAdapter is not support cancel func");
		}
	}

	public void cancel(Context context) {
		AuthenticatorLOG.faceErr("FaceAuthenticatorAdapter is not support cancel(context) func");
	}

	public AuthInfo getAuthInfo() {
		// The device model falls back to an empty string when init has not set the adapter.
		return new AuthInfo(4, 100, 2, 20, Build.MODEL,
				this.ifaaManagerAdapter != null ? this.ifaaManagerAdapter.getDeviceModel() : "");
	}

	public int checkUserStatus(String token) {
		return this.ifaaManagerAdapter.getUserStatus(token);
	}

	public int getEnabled() {
		return this.ifaaManagerAdapter.getEnabled(4);
	}

	public int[] getIDList() {
		return this.ifaaManagerAdapter.getIDList(4);
	}

	public boolean hasEnrolled() {
		AuthenticatorLOG.faceInfo("ifaa face hasenroll");
		int[] list = getIDList();
		return (list != null) && (list.length > 0);
	}

	public void startSystemEnrollManger() {
		AuthenticatorLOG.faceInfo("ifaa face startBioManager");
		this.ifaaManagerAdapter.startBIOManager(4);
	}

	public boolean isSupported() {
		return this.ifaaFaceManager != null;
	}

	/**
	 * When IfaaBaseInfo.useFaceAuthAtReg is set, the registration command reaches the trusted
	 * application only if the face check returns 100. Otherwise the face-check code is reported
	 * with type 8, for example 113 after a timeout.
	 */
	@Deprecated
	protected void doRegister(final AuthenticatorMessage registerRequest,
			final AuthenticatorCallback authenticatorCallback) {
		// A separate thread is needed because AuthFace.process blocks for up to 5000 ms.
		Thread authThread = new Thread(new Runnable() {
			public void run() {
				if (IfaaBaseInfo.useFaceAuthAtReg) {
					AuthFace auth = new AuthFace();

					AuthenticatorLOG.debug(THREADNAME,
							"register start to face authenticate");
					int errCode = auth.process(authenticatorCallback);
					if (errCode == 100) {
						AuthenticatorResponse response = FaceAuthenticatorAdapter.this
								.sendMessageToTee(registerRequest, TACommands.COMMAND_REG, 8);

						AuthenticatorLOG.debug(THREADNAME,
								"face register response onresult: " + response.getResult());
						if (authenticatorCallback != null)
							authenticatorCallback.onResult(response);
					} else {
						// Builds the bundle directly instead of through buildResponse, so the
						// face-check code itself, not 101, is passed on.
						Bundle resultBundle = Response.constructResultBundle(8, errCode);
						Message respMsg = new Message();
						respMsg.setData(resultBundle);
						AuthenticatorResponse authResponse = AuthenticatorResponseUtil
								.getAuthenticatorResponse(respMsg);
						AuthenticatorLOG.debug(THREADNAME,
								"face register response onresult: " + authResponse.getResult());
						if (authenticatorCallback != null)
							authenticatorCallback.onResult(authResponse);
					}
				} else {
					AuthenticatorResponse response = FaceAuthenticatorAdapter.this.sendMessageToTee(
							registerRequest, TACommands.COMMAND_REG, 8);
					AuthenticatorLOG.faceInfo("face register response onresult: "
							+ response.getResult());
					if (authenticatorCallback != null)
						authenticatorCallback.onResult(response);
				}
			}
		}, THREADNAME);
		authThread.start();
	}

	/**
	 * Always runs the face check first; the command goes out with type 9 only after the check
	 * returns 100.
	 */
	@Deprecated
	protected void doAuthenticate(
			final AuthenticatorMessage authenticateRequest,
			final AuthenticatorCallback authenticatorCallback) {
		Thread authThread = new Thread(new Runnable() {
			public void run() {
				AuthFace auth = new AuthFace();

				AuthenticatorLOG.faceInfo("start to face authenticate");
				int errCode = auth.process(authenticatorCallback);
				if (errCode == 100) {
					AuthenticatorResponse response = FaceAuthenticatorAdapter.this
							.sendMessageToTee(authenticateRequest, TACommands.COMMAND_AUTH, 9);
					AuthenticatorLOG.faceInfo("face auth response onresult: " + response.getResult());
					if (authenticatorCallback != null)
						authenticatorCallback.onResult(response);
				} else {
					Bundle resultBundle = Response.constructResultBundle(9, errCode);
					Message respMsg = new Message();
					respMsg.setData(resultBundle);
					AuthenticatorResponse authResponse = AuthenticatorResponseUtil
							.getAuthenticatorResponse(respMsg);
					AuthenticatorLOG.faceInfo("face auth response onresult: " + authResponse.getResult());
					if (authenticatorCallback != null)
						authenticatorCallback.onResult(authResponse);
				}
			}
		}, THREADNAME);
		authThread.start();
	}

	/**
	 * Sends the deregistration command with type 10 at once, with no face check.
	 */
	@Deprecated
	protected void doDeregister(final AuthenticatorMessage deRegisterRequest,
			final AuthenticatorCallback authenticatorCallback) {
		Thread authThread = new Thread(new Runnable() {
			public void run() {
				AuthenticatorResponse response = FaceAuthenticatorAdapter.this.sendMessageToTee(
						deRegisterRequest, TACommands.COMMAND_DEREG, 10);
				AuthenticatorLOG.faceInfo("face deregister response onresult: "
						+ response.getResult());
				if (authenticatorCallback != null)
					authenticatorCallback.onResult(response);
			}
		}, THREADNAME);
		authThread.start();
	}

	/**
	 * Reports -1 when there is no face manager and -2 when starting authentication throws, both
	 * through onAuthenticationError. That callback opens AuthFace's wait, so the wait ends without
	 * reaching its timeout.
	 */
	public void authenticate(final IFAAFaceManager.AuthenticatorCallback callback) {
		if (this.ifaaFaceManager == null) {
			if (callback != null)
				callback.onAuthenticationError(-1);
		} else
			try {
				this.ifaaFaceManager.authenticate(0, 0, callback);
			} catch (Throwable e) {
				if (callback != null)
					callback.onAuthenticationError(-2);
			}
	}

	/**
	 * Parses the request data as an IFAFMessage, URL-safe Base64-decodes its identify data and
	 * sends it with the command. Any Throwable, such as malformed JSON or a missing field, is
	 * logged and turned into status -1 with no header, which buildResponse reports as 101.
	 */
	private AuthenticatorResponse sendMessageToTee(AuthenticatorMessage authenticatorMessage, int command,
			int type) {
		try {
			String ifafDataJson = authenticatorMessage.getData();
			Gson gson = new Gson();
			IFAFMessage ifafMessage = gson.fromJson(ifafDataJson, IFAFMessage.class);
			byte[] faceData = Base64.decode(ifafMessage.getSignedData().getIdentifyData(), Base64.URL_SAFE);
			Result result = TAInterationV1.sendCommandAndData(this.mContext, command, faceData);
			// A non-zero status is only logged here; buildResponse still maps it to 101.
			if (result.getStatus() != 0)
				AuthenticatorLOG.faceErr("TA auth type " + command + " onResult not 0, "
						+ Result.getStatusStringIFAA2(result.getStatus()));
			return buildResponse(result, ifafMessage.getHeader(), type);
		} catch (Throwable e) {
			AuthenticatorLOG.faceInfo(e);
		}
		return buildResponse(new Result(-1, null), null, type);
	}

	/**
	 * Status 0 gives code 100 with response data built from the device model, header and result;
	 * any other status gives 101 with no data. The Message only carries the bundle into
	 * AuthenticatorResponseUtil.
	 */
	private AuthenticatorResponse buildResponse(Result result, OperationHeader header, int type) {
		Bundle resultBundle = null;
		if (result.getStatus() == 0)
			resultBundle = Response.constructResultBundle(type, 100, Response.makeResponseData(
					this.ifaaManagerAdapter.getDeviceModel(), header, result));
		else {
			resultBundle = Response.constructResultBundle(type, 101);
		}
		Message respMsg = new Message();
		respMsg.setData(resultBundle);
		return AuthenticatorResponseUtil.getAuthenticatorResponse(respMsg);
	}

	/**
	 * Runs one blocking face check; the manager callbacks write its fields and process reads them
	 * after the wait.
	 */
	private class AuthFace {

		/**
		 * Keeps the raw code of errors other than 102 and 129; process itself returns only
		 * resultCode.
		 */
		public int errCode;
		private int resultCode;

		private AuthFace() {
		}

		public int process(final AuthenticatorCallback callback) {
			// Starts closed so block() waits until a terminal callback opens it or the timeout
			// passes.
			final ConditionVariable block = new ConditionVariable();
			block.close();

			this.resultCode = 101;
			this.errCode = 0;

			if (callback != null) {
				// Reports status 1 to the caller before the manager is started.
				callback.onStatus(1);
			}

			FaceAuthenticatorAdapter.this.authenticate(new IFAAFaceManager.AuthenticatorCallback() {
				public void onAuthenticationError(int errCode) {
					super.onAuthenticationError(errCode);
					AuthenticatorLOG.faceInfo("auth onAuthenticationError: " + errCode);
					// Codes 102 and 129 become the result unchanged; any other error becomes 101
					// with the raw code kept in errCode. For example, -2 from authenticate gives
					// result 101 and errCode -2.
					if ((errCode == 102) || (errCode == 129)) {
						AuthFace.this.resultCode = errCode;
					} else {
						AuthFace.this.resultCode = 101;
						AuthFace.this.errCode = errCode;
					}
					if (callback != null) {
						callback.onStatus(errCode);
					}
					block.open();
				}

				public void onAuthenticationStatus(int status) {
					super.onAuthenticationStatus(status);
					AuthenticatorLOG.faceInfo("auth onAuthenticationStatus: " + status);
					// Only manager status 414 is forwarded, as status 4; other statuses are just
					// logged.
					if ((callback != null) && (status == 414))
						callback.onStatus(4);
				}

				public void onAuthenticationSucceeded() {
					super.onAuthenticationSucceeded();
					AuthenticatorLOG.faceInfo("auth onAuthenticationSucceeded ");
					if (callback != null) {
						callback.onStatus(100);
					}
					// 100 is the value doRegister and doAuthenticate require before sending the
					// command.
					AuthFace.this.resultCode = 100;
					block.open();
				}

				public void onAuthenticationFailed(int errCode) {
					super.onAuthenticationFailed(errCode);
					AuthenticatorLOG.faceInfo("auth onAuthenticationFailed: " + errCode);
					if (callback != null) {
						callback.onStatus(103);
					}
					AuthFace.this.resultCode = 103;
					block.open();
				}
			});
			// Waits at most 5000 ms; on timeout the result becomes 113 and is reported as a
			// status, and a manager callback arriving after that does not change it.
			boolean timedOut = !block.block(5000L);
			if (timedOut) {
				AuthenticatorLOG.faceInfo("auth timeout ");
				this.resultCode = 113;

				if (callback != null) {
					callback.onStatus(113);
				}
			}

			FaceAuthenticatorAdapter.this.cancel();
			return timedOut ? 113 : this.resultCode;
		}
	}
}
