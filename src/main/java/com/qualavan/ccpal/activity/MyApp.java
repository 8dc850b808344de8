/*
 * Wraps the pjsua2 SIP stack: it loads the native library, configures and starts one Endpoint, and
 * keeps the accounts created on it. Callers construct it, call init to set logging, user agent,
 * media and transports, add accounts and start the library, and later call deinit to tear it down.
 * The endpoint and the event observer are static fields, so buddy and other callbacks reach the
 * observer without holding an instance. Failures to create, initialise or start the library set
 * CallActivity.isSipOk false and return instead of throwing. loadConfig and saveConfig map the
 * same settings to and from a JSON document.
 */
package com.qualavan.ccpal.activity;

import android.os.Build;

import com.qualavan.ccpal.helpers.MyLog;

import java.io.File;
import java.util.ArrayList;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.ContainerNode;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.JsonDocument;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.MediaConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_transport_type_e;

class MyApp {
    static {
        // Load native library required by pjsua2
        try {
          System.loadLibrary("pjsua2");
        } catch(UnsatisfiedLinkError e) {
        	MyLog.e("ccpal", "SIP LIB - Library pjsua2 load error - UnsatisfiedLinkError: " + e.getMessage());
        	// A load failure only clears CallActivity.isSipOk; class initialisation still
        	// completes.
        	CallActivity.isSipOk = false;
        }
        MyLog.i("ccpal", "SIP LIB - Library pjsua2 loaded");
    }

    MyApp() {
    	configName = "CPSpjsua2.json";
    	// Random port
        SIP_PORT = (int) (Math.random()*25535+40000);
        // The same level is applied to both the log writer and the console in init.
        LOG_LEVEL = 2;
    }

    /**
     * Replaces the static endpoint with a new one and initialises it without its own worker
     * thread.
     */
    public void init(MyAppObserver observer, String appDir) {
    	ep = new Endpoint();
    	init(observer, appDir, false);
    }

    /**
     * Needs ep to hold an Endpoint that has not been created yet. The two-argument init provides
     * one.
     */
    public void init(MyAppObserver observer,
                     String appDir,
                     boolean own_worker_thread)
    {
    	// Stored statically so callbacks such as MyBuddy.onBuddyState can reach the observer.
    	MyApp.observer = observer;
    	this.appDir = appDir;

    	// Create endpoint
        try {
        	// libCreate must come before any config is applied and before libInit. If it fails,
        	// the rest of the setup is skipped.
        	ep.libCreate();
			MyLog.i("ccpal", "SIP EP lib create - OK");
        } catch (Exception e) {
        	MyLog.e("ccpal", "SIP EP lib create - Failed" + e.toString());
			CallActivity.isSipOk = false;
            return;
        }

        String configPath = this.appDir + "/" + configName;
        new File(configPath);

        // Override log level setting
        sipTpConfig.setPort(SIP_PORT);
        epConfig.getLogConfig().setLevel(LOG_LEVEL);
        epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);
        LogConfig log_cfg = epConfig.getLogConfig();

        // Set log config.
        logWriter = new MyLogWriter();
        log_cfg.setWriter(logWriter);
        // Clears the carriage-return and newline decoration bits, so each line passed to the log
        // writer carries no line ending of its own.
        log_cfg.setDecor(log_cfg.getDecor() &
                         ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
                           pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));              
        epConfig.setLogConfig(log_cfg);
		MyLog.i("ccpal", "SIP EP set LOGLEVEL"+log_cfg.getLevel()+" port:"+SIP_PORT+" console log:" +log_cfg.getConsoleLevel());

        // Set ua config
        UaConfig ua_cfg = epConfig.getUaConfig();
        // The user agent combines the Android SDK level and the full pjsip version string.
        ua_cfg.setUserAgent("CPS Android "+Build.VERSION.SDK + "," + ep.libVersion().getFull());
        ua_cfg.setMaxCalls(3);
        // Lets the library keep starting when the STUN server cannot be reached.
        ua_cfg.setStunIgnoreFailure(true);

        // With its own worker thread the library gets 0 internal threads; otherwise it gets 1.
        // Both cases keep callbacks on the main thread.
        if (own_worker_thread) {
	        ua_cfg.setThreadCnt(0);
	        ua_cfg.setMainThreadOnly(true);
        } else {
	        ua_cfg.setThreadCnt(1);
	        ua_cfg.setMainThreadOnly(true);
        }
        epConfig.setUaConfig(ua_cfg);
		
        // Set media config
        MediaConfig media_cfg = epConfig.getMedConfig();
        // Audio is set to a 16 kHz clock for both the conference bridge and the sound device, with
        // VAD off and a single media thread.
        media_cfg.setClockRate(16000);
        media_cfg.setSndClockRate(16000);
        media_cfg.setEcOptions(2);
        media_cfg.setNoVad(true);
        media_cfg.setThreadCnt(1);
        media_cfg.setQuality(6);
        epConfig.setMedConfig(media_cfg);
        
        // Init endpoint
        try {
        	// libInit takes epConfig as it stands, so every setting above must be made before this
        	// call.
        	ep.libInit(epConfig);
        	MyLog.d("ccpal", "SIP EP init with AudioFramePtime:"+media_cfg.getAudioFramePtime()+"\n ClockRate:"+media_cfg.getClockRate()+"\nEcOptions"+media_cfg.getEcOptions());
        } catch (Exception e) {
        	MyLog.e("ccpal", "SIP EP init Failed : " + e.toString());
			CallActivity.isSipOk = false;
            return;
        }

        // Create transports.
        try {
        	// TCP and UDP share sipTpConfig and its random port. Failures are only printed, so
        	// either transport may be missing afterwards.
        	ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTpConfig);
        } catch (Exception e) {
        	System.out.println("TCP" + e);
       }
        
        try {
			ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
		} catch (Exception e) {
			System.out.println("UDP" + e);
		}
        
        try {
			// In pjsip, priority 0 disables a codec, so speex at 32 kHz is never negotiated.
			ep.codecSetPriority("speex/32000", (short) 0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
                
        // Add accounts
        for (int i = 0; i < accCfgs.size(); i++) {
        	MyAccountConfig my_cfg = accCfgs.get(i);
        	my_cfg.accCfg.getCallConfig().setTimerSessExpiresSec(1800);
        	my_cfg.accCfg.getMediaConfig().setLockCodecEnabled(true);
        	my_cfg.accCfg.getRegConfig().setTimeoutSec(10);
        	my_cfg.accCfg.getVideoConfig().setAutoTransmitOutgoing(false);
        	my_cfg.accCfg.getVideoConfig().setAutoShowIncoming(false);
    		MyAccount acc = addAcc(my_cfg.accCfg);
        	// If account creation failed, addAcc returns null and that account's buddies are
        	// skipped.
        	if (acc != null) {
        		for (int j = 0; j < my_cfg.buddyCfgs.size(); j++) {
                    acc.addBuddy(my_cfg.buddyCfgs.get(j));
                }
            }
        }

        // Start
        try {
            // A level of 1.0 leaves the signal unchanged, so 1.9 almost doubles it. It is applied
            // to the playback and capture devices before libStart.
            ep.audDevManager().getPlaybackDevMedia().adjustRxLevel((float) 1.9);
            ep.audDevManager().getPlaybackDevMedia().adjustTxLevel((float) 1.9);
            
            ep.audDevManager().getCaptureDevMedia().adjustRxLevel((float) 1.9);
            ep.audDevManager().getCaptureDevMedia().adjustTxLevel((float) 1.9);
            ep.libStart();
            MyLog.i("ccpal", "SIP EP LIB START : OK");
		} catch (Exception e) {
			MyLog.e("ccpal", "SIP EP LIB START - Failed :" + e.toString());
			CallActivity.isSipOk = false;
			return;
		}
		
    }

    /**
     * Creates the native account from accCfg. Only a successful creation is added to accList; a
     * failure returns null.
     */
    public MyAccount addAcc(AccountConfig accCfg) {
        MyAccount acc = new MyAccount(accCfg);

        try {
			acc.create(accCfg);
			MyLog.d("ccpal", "SIP ACCOUNT CREATE with Contact Uri:"+accCfg.getSipConfig().getContactUriParams());
		} catch (Exception e) {
			acc = null;
			return null;
		}

        accList.add(acc);
        return acc;
    }

    /**
     * Only removes the account from accList and logs its contact parameters; no other call is made
     * on the account here.
     */
    public void delAcc(MyAccount acc) {
        accList.remove(acc);
		MyLog.d("ccpal", "SIP ACCOUNT REMOVE with Contact Uri:"+acc.cfg.getSipConfig().getContactUriParams());
    }

    /**
     * Reads endpoint settings, the "SipTransport" container and the "accounts" array, and replaces
     * accCfgs with what it finds. A read error is printed, and whatever was read before it stays
     * in place.
     */
    private void loadConfig(String filename) {
    	JsonDocument json = new JsonDocument();

        try {
        	json.loadFile(filename);

            // Read endpoint config
			ContainerNode root = json.getRootContainer();
        	epConfig.readObject(root);

        	// Reading transport
        	ContainerNode tp_node = root.readContainer("SipTransport");
        	sipTpConfig.readObject(tp_node);

            // Reading account config
        	accCfgs.clear();
        	ContainerNode accs_node = root.readArray("accounts");
        	while (accs_node.hasUnread()) {
        		MyAccountConfig acc_cfg = new MyAccountConfig();
        		acc_cfg.readObject(accs_node);
        		accCfgs.add(acc_cfg);
        	}
    		MyLog.i("ccpal", "SIP LOAD ACCOUNT from file:" + filename);
        } catch (Exception e1) {
        	System.out.println(e1);
        }

        // Frees the native JSON document whether or not the load succeeded.
        json.delete();
	}

	/**
	 * Rebuilds accCfgs from the live accounts. Each entry holds the account's own cfg and its
	 * buddies' cfg objects by reference.
	 */
	private void buildAccConfigs() {
        // Called when saving config
		
		MyLog.d("ccpal", "SIP ACCOUNT build account configs with size = "+accList.size());
        accCfgs.clear();
        for (int i = 0; i < accList.size(); i++) {
        	MyAccount acc = accList.get(i);
        	MyAccountConfig my_acc_cfg = new MyAccountConfig();
        	my_acc_cfg.accCfg = acc.cfg;
        	my_acc_cfg.buddyCfgs.clear();
        	for(int j = 0; j < acc.buddyList.size(); j++) {
        		MyBuddy bud = acc.buddyList.get(j);
        		my_acc_cfg.buddyCfgs.add(bud.cfg);
        	}
        	accCfgs.add(my_acc_cfg);
        }
    }

    /**
     * Writes the same keys that loadConfig reads. Any exception is swallowed, so a failed save
     * gives no sign to the caller.
     */
    private void saveConfig(String filename)
    {
    	JsonDocument json = new JsonDocument();
		MyLog.d("ccpal", "SIP ACCOUNT save account config to file : " + filename);

        try {
        	// Write endpoint config
        	json.writeObject(epConfig);
        	
        	// Write transport config
        	ContainerNode tp_node = json.writeNewContainer("SipTransport");
        	sipTpConfig.writeObject(tp_node);
        	// Refreshes accCfgs from accList, so the file reflects the current accounts rather
        	// than the last loaded ones.
        	buildAccConfigs();
        	// Write account configs
        	ContainerNode accs_node = json.writeNewArray("accounts");
        	for (int i = 0; i < accCfgs.size(); i++) {
        		MyAccountConfig my_acc_cfg = accCfgs.get(i);
        		my_acc_cfg.writeObject(accs_node);
        	}
            json.saveFile(filename);
        } catch (Exception e1) {}

        json.delete();
    }

	/**
	 * Does nothing if ep is already null. Otherwise it stops the worker threads, destroys the
	 * library, deletes the native endpoint and clears both statics.
	 */
	public void deinit() {
		  String configPath = appDir + "/" + configName;
		  MyLog.d("ccpal", "SIP EP LIB DESTROY !!!");

		  Runtime.getRuntime().gc();
		  if (ep != null) {
			  // Shutdown pjsua.
			  try {
				  // Transports are enumerated before worker threads are stopped and the library is
				  // destroyed. A failure in these steps is only logged.
				  ep.transportEnum();
				  ep.libStopWorkerThreads();
				  ep.libDestroy();
			  }catch(Exception ex){ MyLog.i("ccpal", "SIP EP LIB DESTROY ERROR!!!"+ex.toString()); }

			  // Force delete Endpoint here, to avoid deletion from a non-
			  // registered thread.
			  ep.delete();
			  // Once these are null, init must be called again through the two-argument form, and
			  // buddy callbacks can no longer reach an observer.
			  ep = null;
			  observer = null;
		  }
	}

    /**
     * Account configs used when adding accounts in init. They are filled by loadConfig or
     * buildAccConfigs.
     */
    private ArrayList<MyAccountConfig> accCfgs = new ArrayList<MyAccountConfig>();

	/**
	 * Accounts that were created successfully, in the order they were added.
	 */
	public ArrayList<MyAccount> accList = new ArrayList<MyAccount>();

    private EpConfig epConfig = new EpConfig();
    private TransportConfig sipTpConfig = new TransportConfig();

    private final String configName;
    private final int SIP_PORT;
    private final int LOG_LEVEL;
    
    public static MyAppObserver observer;
    public static Endpoint ep;
    private String appDir;
    private MyLogWriter logWriter;
}
