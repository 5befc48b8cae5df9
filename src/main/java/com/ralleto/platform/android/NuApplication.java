/*
 * Holds process-wide state for the app: several ServerManager instances, the server list, MyView
 * groupings and their name lists, push-notification events, default layouts and camera stream
 * settings. Each list has a load method that reads one Java-serialized object from a private file
 * and a save method that rewrites that file; onCreate calls every loader except
 * loadServerDefaultLayoutCfg, and callers must call the matching save after changing a list.
 * onCreate also requests the Firebase token, picks packageType and the push sender id from the
 * package name, and writes out the license asset. Static fields track the foreground Activity so
 * popToRootActivity can return to the server list, and a lazily built Volley queue carries HTTP
 * requests.
 */
package com.ralleto.platform.android;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ralleto.liveviewer.MyViewServerHelper;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ServerHelper;
import com.ralleto.liveviewer.ds.CameraStreamInfo;
import com.ralleto.liveviewer.ds.EventInfo;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.platform.android.app.P2pAlertService;
import com.ralleto.platform.android.app.PushNotificationEventsActivity;
import com.ralleto.platform.android.app.ServerListActivity;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpDeviceGroupExt;
import com.ralleto.sdk.NpServerList;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NuApplication extends Application {
	
	/**
	 * Error codes that popToRootActivity puts on the ServerListActivity intent under the key
	 * "Errorcode"; only values above zero are attached.
	 */
	public static final int	Errorcode_OutOfQuota = 1;
	public static final int Errorcode_Server_Connection_Lost = 2;
	public static final int	Errorcode_Camera_List_Updated = 3;
	public static final int	Errorcode_Account_Modified = 4;
	public static final int	Errorcode_SERVICE_NETWORK_SETTING_CHANGED = 5;
	public static final int	Errorcode_ConnectionIsTimeout = 6;
	public static final int	Errorcode_CrystalServerUpdated = 7;
	public static final int Errorcode_Crystal_RecordingServer_Connection_Lost = 8;

	/**
	 * Build identifiers for packageType; onCreate chooses one by exact match on the application
	 * package name.
	 */
	public static final int NUUO_IVIEWER = 1;
	public static final int NOLOGO_ISECURITY = 2;
	public static final int DLINK_DVIEWCAM = 3;
	public static final int NETGEAR_READYNAS_SURVEILANCE = 4;
	public static final int EZWATCH_EZWATCH = 5;
	public static final int EVERFOCUS_NEVIOREMOTE = 6;
	public static final int LEVELONE_ICAMSECURE = 7;
	public static final int ZAVIO_CAMGRABA = 8;
	public static final int SEAGATE_SURVEILLANCE = 9;
	public static final int NORTH_AMERICA_CABLE_STEVS = 10;
	public static final int SPARK_XENARIO = 11;
	
	/**
	 * Static so it can be read without the Application instance; keeps the default of 1 when the
	 * package name matches no branch in onCreate.
	 */
	public static int packageType = NUUO_IVIEWER;
	
	/**
	 * Names of files in the app's private storage; each holds a single object written by
	 * ObjectOutputStream, so the .txt suffix does not mean the content is text.
	 */
	private String					configFile = "config.txt";
	private String					layoutCfgFile = "layoutCfgFile.txt";
	private String					pushNotifyUnRegCfgFile = "pushNotifyUnRegCfgFile.txt";
	private String					myViewCfgFile = "myViewCfgFile.txt";
	private String                  pushNotifyEventFile = "pushNotifyEventFile.txt";
	private String                  myViewCameraNameFile = "myViewCameraNameFile.txt";
	private String                  myViewUserNameOfServerFile = "myViewUserNameOfServerFile.txt";
	private String                  myViewUserNameOfManageServerFile = "myViewUserNameOfManageServerFile.txt";
	private String                  myViewLayoutCfgFile = "myViewLayoutCfgFile.txt";
	private String                  camera_stream_info_file = "camera_stream_info_file.txt";
	public ProgressDialog progressDialog;
	/**
	 * Four independent ServerManager instances, all created in onCreate; this class never relates
	 * one to another.
	 */
	public ServerManager serverManager;
	public ServerManager pushNotifyServerManager;
	public ServerManager playbackServerManager;
	public ServerManager serverCheckServerManager;
	/**
	 * Rebuilt from saved ServerInfo records by loadConfig and turned back into ServerInfo copies
	 * by saveConfig.
	 */
	public List<RemoteServer> serverList;
	public List<ServerInfo> pushNotifyUnRegServerList;
	public List<ServerManager> serverManagerList;
	public List<EventInfo> pushNotifyEventList;
	public List<MyViewServerInfo> myViewServerInfoList;
	/**
	 * Outer list is sized to myViewServerInfoList when first created, one inner list per MyView,
	 * the same as the two user-name lists below.
	 */
	public List<List<String>> myViewCameraNameList;
	public List<String> newMyViewCameraNameList;
	public List<String> myViewCameraUserNameOfServer;
	public List<List<String>> myViewUserNameOfServerList;
	public List<String> newMyViewUserNameOfServerList;
	public List<List<String>> myViewUserNameOfManageServerList;
	public List<String> newMyViewUserNameOfManageServerList;
	public List<String> serverDefaultLayoutList;
	public List<String> myViewDefaultLayoutList;
	/**
	 * LoadCameraStreamTypeConfig replaces this reference with the deserialized list, so a
	 * reference taken before that call no longer sees the loaded data.
	 */
	public List<CameraStreamInfo> camera_stream_info_list;
	public List<NpServerList> recordServerList;
	public List<List<NpDeviceGroupExt>> cameraListInRecordServer;
	public List<NpDeviceGroup> cameraListInServer;
	public MyViewServerInfo	newMyViewInfo;
	
	/**
	 * Created on first use by getRequestQueue; null until then.
	 */
	private RequestQueue mRequestQueue;
	
	/**
	 * Read and written only through the synchronized accessors below.
	 */
	private ServerHelper           serverHelperThread;
	private MyViewServerHelper     myViewServerHelperThread;
	/**
	 * Static so the static popToRootActivity and popAlertdialog can reach it; activities register
	 * themselves through setCurrentActivity.
	 */
	private static Activity currentActivity;
	private static PushNotificationEventsActivity eventlistActivity;
	/**
	 * Set to true by popToRootActivity; nothing in this class resets it.
	 */
	public static boolean popToRootView;
	/**
	 * Stays at its initial value until the Firebase success callback in onCreate runs, and stays
	 * there if the request fails because no failure listener is added.
	 */
	public String fcm_token_="";
	
	@Override
	public void onCreate() {
		// The token request is asynchronous, so onCreate carries on and finishes before the token
		// is stored.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						fcm_token_= instanceIdResult.getToken();						
					}
				});

		// Every list must exist before the loaders run, because the loaders append to these lists
		// instead of creating them (LoadCameraStreamTypeConfig and the two default-layout loaders
		// replace theirs).
		serverManager = new ServerManager();
		pushNotifyServerManager = new ServerManager();
		playbackServerManager = new ServerManager();
		serverCheckServerManager = new ServerManager();
		this.serverList = new ArrayList<RemoteServer>();
		this.pushNotifyUnRegServerList = new ArrayList<ServerInfo>();
		this.pushNotifyEventList = new ArrayList<EventInfo>();
		this.serverManagerList = new ArrayList<ServerManager>();
		this.myViewServerInfoList = new ArrayList<MyViewServerInfo>();
		this.recordServerList = new ArrayList<NpServerList>();
		this.cameraListInRecordServer = new ArrayList<List<NpDeviceGroupExt>>();
		this.cameraListInServer = new ArrayList<NpDeviceGroup>();
		this.newMyViewInfo = new MyViewServerInfo();
		this.myViewCameraNameList = new ArrayList<List<String>>();
		this.newMyViewCameraNameList = new ArrayList<String>();
		this.myViewUserNameOfServerList = new ArrayList<List<String>>();
		this.newMyViewUserNameOfServerList = new ArrayList<String>();
		this.newMyViewUserNameOfManageServerList = new ArrayList<String>();
		this.myViewUserNameOfManageServerList = new ArrayList<List<String>>();
		this.myViewCameraUserNameOfServer = new ArrayList<String>();
		this.serverDefaultLayoutList = new ArrayList<String>();
		this.myViewDefaultLayoutList = new ArrayList<String>();
		this.camera_stream_info_list = new ArrayList<CameraStreamInfo>();
		// Order matters: loadMyViewConfig must run before the three MyView name loaders and
		// loadMyViewDefaultLayoutCfg, since they size new default lists from myViewServerInfoList.
		this.loadConfig();
		this.loadPushNotifyUnRegCfg();
		this.loadPushNotifyEventList();
		this.loadMyViewConfig();
		this.loadMyViewCameraNameConfig();
		this.loadMyViewUserNameOfServerConfig();
		this.loadMyViewUserNameOfManageServerConfig();
		this.loadMyViewDefaultLayoutCfg();
		this.LoadCameraStreamTypeConfig();
		// compareTo(...) == 0 is exact, case-sensitive equality; only the first five matches also
		// set PushNotificationCommonUtilities.SENDER_ID, and the rest leave it unchanged.
		String PackageName = this.getApplicationContext().getPackageName();
		if( PackageName.compareTo("com.ralleto.iviewer2") == 0 )
		{
			PushNotificationCommonUtilities.SENDER_ID= "SENDER_ID_PLACEHOLDER_1";
			packageType =  NUUO_IVIEWER;
		}
		else if( PackageName.compareTo("com.surveillancesystem.isecurity2") == 0 )
		{
			PushNotificationCommonUtilities.SENDER_ID= "SENDER_ID_PLACEHOLDER_2";
			packageType =  NOLOGO_ISECURITY;
		}
		else if( PackageName.compareTo("com.dlink.dviewcam2") == 0 )
		{
			PushNotificationCommonUtilities.SENDER_ID= "SENDER_ID_PLACEHOLDER_3";
			packageType =  DLINK_DVIEWCAM;
		}
		else if( PackageName.compareTo("com.netgear.surveillance") == 0 )
		{
			PushNotificationCommonUtilities.SENDER_ID= "SENDER_ID_PLACEHOLDER_4";
			packageType =  NETGEAR_READYNAS_SURVEILANCE;
		}
		else if( PackageName.compareTo("com.securitytronix.stevs") == 0 )
		{
			PushNotificationCommonUtilities.SENDER_ID= "SENDER_ID_PLACEHOLDER_5";
			packageType =  NORTH_AMERICA_CABLE_STEVS;
		}
		else if( PackageName.compareTo("com.ezwatch.ezwatch") == 0 )
		{
			packageType =  EZWATCH_EZWATCH;
		}
		else if( PackageName.compareTo("com.everfocus.NevioRemote") == 0 )
		{
			packageType =  EVERFOCUS_NEVIOREMOTE;
		}
		else if( PackageName.compareTo("com.levelone.icamsecure") == 0 )
		{
			packageType =  LEVELONE_ICAMSECURE;
		}
		else if( PackageName.compareTo("com.zavio.camgraba") == 0 )
		{
			packageType =  ZAVIO_CAMGRABA;
		}
		else if( PackageName.compareTo("com.seagate.surveillance") == 0 )
		{
			packageType =  SEAGATE_SURVEILLANCE;
		}
		else if( PackageName.compareTo("Spark.Xenario.MobileClient") == 0 )
		{
			packageType =  SPARK_XENARIO;
		}
			
		// Stores the path returned by RemoteServer.writeAssetsFile for the "license" asset in
		// Toolkit.p2pLicensePath; on IOException the path is left as it was and startup continues.
		try {
			Toolkit.p2pLicensePath = RemoteServer.writeAssetsFile(getApplicationContext(), "license");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Static references outlive a single Application callback, so they are cleared when the
		// process starts.
		currentActivity = null;
		eventlistActivity = null;
	}
	
	/**
	 * Deserializes a List<ServerInfo> and wraps each entry in a new RemoteServer carrying all
	 * fourteen fields. Entries are appended without clearing, so a second call duplicates servers.
	 * A missing file raises FileNotFoundException from openFileInput, which the generic handler
	 * prints, leaving serverList empty.
	 */
	public void loadConfig() {
		try {
			FileInputStream fileInput = openFileInput(configFile);
			ObjectInputStream objectInput = new ObjectInputStream(fileInput);
			List<ServerInfo> savedServerList = (List<ServerInfo>) objectInput.readObject();
			objectInput.close();
			for (ServerInfo serverInfo : savedServerList) {
				RemoteServer remoteServer = new RemoteServer();
				remoteServer.setServerInfo(serverInfo.getName(), serverInfo.getHost(),
										   serverInfo.getPort(), serverInfo.getPlaybackPort(),
										   serverInfo.getUserName(), serverInfo.getPassword(),
										   serverInfo.getConnectionType(), serverInfo.getP2pServerName(), 
										   serverInfo.getP2pServerId(), serverInfo.getP2pUserName(), 
										   serverInfo.getP2pUserPasswd(), serverInfo.getPushNotificationEnable(), 
										   serverInfo.getServerId(), serverInfo.getServerType());
				// Gives each restored server a reference back to this Application, which
				// loadPushNotifyUnRegCfg does not do for its entries.
				remoteServer.setNuApplication(this);
				this.serverList.add(remoteServer);
			}
		}catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts each RemoteServer to a ServerInfo through its copy constructor and writes the whole
	 * list; MODE_PRIVATE replaces the earlier file contents.
	 */
	public void saveConfig() {
		try {
			List<ServerInfo> savedServerList= new ArrayList<ServerInfo>();
			FileOutputStream fileOutput = openFileOutput(configFile, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			for (RemoteServer s : this.serverList) {
				savedServerList.add(new ServerInfo(s));
			}
			objectOutput.writeObject(savedServerList);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears myViewServerInfoList and rebuilds each entry from its name, server id list and camera
	 * list. A missing file is ignored silently and leaves the list as it was.
	 */
	public void loadMyViewConfig() {
		try {
			FileInputStream fileInput = openFileInput(myViewCfgFile);
			ObjectInputStream objectInput = new ObjectInputStream(fileInput);
			List<MyViewServerInfo> savedMyViewServerInfo = (List<MyViewServerInfo>) objectInput.readObject();
			objectInput.close();
			myViewServerInfoList.clear();
			for (MyViewServerInfo myViewServerInfo : savedMyViewServerInfo) {
				MyViewServerInfo newMyViewServerInfo = new MyViewServerInfo(myViewServerInfo.getName(), myViewServerInfo.getServerIdList(), myViewServerInfo.getCameraList());	
				this.myViewServerInfoList.add(newMyViewServerInfo);
			}
			// When no MyViews remain, the three name files are rewritten empty so they keep no
			// entries for removed MyViews; during onCreate those lists have not been loaded yet,
			// so this only overwrites the files.
			if( myViewServerInfoList.size() == 0 )
			{
				myViewCameraNameList.clear(); 
				myViewServerInfoList.clear(); 
				myViewUserNameOfManageServerList.clear(); 
				myViewUserNameOfServerList.clear();
				saveMyViewCameraNameConfig();
				saveMyViewUserNameOfServerConfig();
				saveMyViewUserNameOfManageServerConfig();
			}
		}
		catch(FileNotFoundException e)
		{
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Writes copies made through the MyViewServerInfo copy constructor, not the live objects.
	 */
	public void saveMyViewConfig() {
		try {
			List<MyViewServerInfo> savedMyViewServerInfo= new ArrayList<MyViewServerInfo>();
			FileOutputStream fileOutput = openFileOutput(myViewCfgFile, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			for (MyViewServerInfo s : this.myViewServerInfoList) {
				savedMyViewServerInfo.add(new MyViewServerInfo(s));
			}
			objectOutput.writeObject(savedMyViewServerInfo);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "SetCameraName" flag in the "Preference" preferences marks a one-time setup. Example: 3
	 * MyViews and no flag give 3 empty name lists, written to the file, then the flag is set. With
	 * the flag set, or with no MyViews, the flag is set and the saved lists are appended from the
	 * file.
	 */
	public void loadMyViewCameraNameConfig() {
		try {		
			SharedPreferences mPreference = this.getSharedPreferences("Preference", MODE_PRIVATE); 
			boolean needSetDefault = mPreference.getBoolean("SetCameraName", false);
			// MyViews exist but the flag was never set: create one empty name list per MyView
			if(myViewServerInfoList.size() != 0 && !needSetDefault){
				// Unlike its two siblings this branch does not clear the list first; in onCreate
				// the list is still empty, so the result is the same.
				for(int count = 0; count < myViewServerInfoList.size(); count++){
		        	List<String> newMyViewCamera = new ArrayList<String>();          	
		        	myViewCameraNameList.add(newMyViewCamera);
		        }
				saveMyViewCameraNameConfig();
				// commit writes the preference synchronously; its boolean result is ignored.
				mPreference.edit().putBoolean("SetCameraName", true).commit();  
			}
			else{
				// The flag is set before the file is read, so a missing or unreadable file still
				// marks the setup as done.
				mPreference.edit().putBoolean("SetCameraName", true).commit();
				List<List<String>> savedMyViewCameraName = new ArrayList<List<String>>();
				FileInputStream fileInput = openFileInput(myViewCameraNameFile);
				ObjectInputStream objectInput = new ObjectInputStream(fileInput);
				savedMyViewCameraName = (List<List<String>>) objectInput.readObject();
				objectInput.close();	
				// Inner lists are added by reference from the deserialized object, not copied.
				for (List<String> SingleSavedMyViewCameraNameList : savedMyViewCameraName) {
					this.myViewCameraNameList.add(SingleSavedMyViewCameraNameList); 
				}
			}
		}
		catch(FileNotFoundException e)
		{
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies only the outer list, so the inner lists written are the same objects held in
	 * myViewCameraNameList.
	 */
	public void saveMyViewCameraNameConfig() {
		try {
			List<List<String>> savedMyViewCameraName= new ArrayList<List<String>>();
			FileOutputStream fileOutput = openFileOutput(myViewCameraNameFile, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			for (List<String> s : this.myViewCameraNameList) {
				savedMyViewCameraName.add(s);
			}
			objectOutput.writeObject(savedMyViewCameraName);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same one-time setup as loadMyViewCameraNameConfig, keyed by "SetMyViewServerName", but the
	 * list is cleared before one empty list per MyView is added.
	 */
	public void loadMyViewUserNameOfServerConfig() {
		try {
			SharedPreferences mPreference = this.getSharedPreferences("Preference", MODE_PRIVATE);
			boolean needSetDefault = mPreference.getBoolean("SetMyViewServerName", false);
			if(myViewServerInfoList.size() != 0 && !needSetDefault){
				myViewUserNameOfServerList.clear();
				for(int count = 0; count < myViewServerInfoList.size(); count++){
		        	List<String> newMyViewUserNameOfServer = new ArrayList<String>();          	
		        	myViewUserNameOfServerList.add(newMyViewUserNameOfServer);
		        }
				saveMyViewUserNameOfServerConfig();
				mPreference.edit().putBoolean("SetMyViewServerName", true).commit();
			}else{
				mPreference.edit().putBoolean("SetMyViewServerName", true).commit();
				List<List<String>> savedMyViewUserNameOfServer = new ArrayList<List<String>>();
				FileInputStream fileInput = openFileInput(myViewUserNameOfServerFile);
				ObjectInputStream objectInput = new ObjectInputStream(fileInput);
				savedMyViewUserNameOfServer = (List<List<String>>) objectInput.readObject();
				objectInput.close();
				for (List<String> SingleSavedMyViewUserNameOfServerList : savedMyViewUserNameOfServer) {
					this.myViewUserNameOfServerList.add(SingleSavedMyViewUserNameOfServerList); 
				}
			}
		}
		catch(FileNotFoundException e)
		{
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shallow copy of the outer list; inner lists are written as they stand.
	 */
	public void saveMyViewUserNameOfServerConfig() {
		try {
			List<List<String>> savedMyViewUserNameOfServer= new ArrayList<List<String>>(); 
			FileOutputStream fileOutput = openFileOutput(myViewUserNameOfServerFile, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			for (List<String> s : this.myViewUserNameOfServerList) {
				savedMyViewUserNameOfServer.add(s);
			}
			objectOutput.writeObject(savedMyViewUserNameOfServer);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern keyed by "SetMyViewManageServerName", clearing before filling one empty list
	 * per MyView.
	 */
	public void loadMyViewUserNameOfManageServerConfig() {
		try {	
			SharedPreferences mPreference = this.getSharedPreferences("Preference", MODE_PRIVATE);
			boolean needSetDefault = mPreference.getBoolean("SetMyViewManageServerName", false);
			if(myViewServerInfoList.size() != 0 && !needSetDefault){
				myViewUserNameOfManageServerList.clear();
				for(int count = 0; count < myViewServerInfoList.size(); count++){
		        	List<String> newMyViewUserNameOfManageServer = new ArrayList<String>();          	
		        	myViewUserNameOfManageServerList.add(newMyViewUserNameOfManageServer);
		        }
				saveMyViewUserNameOfManageServerConfig();
				mPreference.edit().putBoolean("SetMyViewManageServerName", true).commit();
			}
			else{
				mPreference.edit().putBoolean("SetMyViewManageServerName", true).commit();
				List<List<String>> savedMyViewUserNameOfManageServer = new ArrayList<List<String>>();
				FileInputStream fileInput = openFileInput(myViewUserNameOfManageServerFile);
				ObjectInputStream objectInput = new ObjectInputStream(fileInput);
				savedMyViewUserNameOfManageServer = (List<List<String>>) objectInput.readObject();
				objectInput.close(); 
				for (List<String> SingleSavedMyViewUserNameOfManageServerList : savedMyViewUserNameOfManageServer) {
					this.myViewUserNameOfManageServerList.add(SingleSavedMyViewUserNameOfManageServerList); 
				}
			}		
		}
		catch(FileNotFoundException e)
		{
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shallow copy of the outer list before writing, as in the other name-list savers.
	 */
	public void saveMyViewUserNameOfManageServerConfig() {
		try {
			List<List<String>> savedMyViewUserNameOfManageServer= new ArrayList<List<String>>();
			FileOutputStream fileOutput = openFileOutput(myViewUserNameOfManageServerFile, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			for (List<String> s : this.myViewUserNameOfManageServerList) {
				savedMyViewUserNameOfManageServer.add(s);
			}
			objectOutput.writeObject(savedMyViewUserNameOfManageServer);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks that the file exists first, so a missing file returns quietly instead of being
	 * logged. RemoteServer objects are stored in a List<ServerInfo>, so they are used here through
	 * that type.
	 */
	public void loadPushNotifyUnRegCfg() {
		try {	
			if( !getBaseContext().getFileStreamPath(pushNotifyUnRegCfgFile).exists() ){
				return;
			}
			FileInputStream fileInput = openFileInput(pushNotifyUnRegCfgFile);
			ObjectInputStream objectInput = new ObjectInputStream(fileInput);
			List<ServerInfo> savedServerList = (List<ServerInfo>) objectInput.readObject();
			objectInput.close();
			for (ServerInfo serverInfo : savedServerList) {
				RemoteServer remoteServer = new RemoteServer();
				remoteServer.setServerInfo(serverInfo.getName(), serverInfo.getHost(),
										   serverInfo.getPort(), serverInfo.getPlaybackPort(),
										   serverInfo.getUserName(), serverInfo.getPassword(),
										   serverInfo.getConnectionType(), serverInfo.getP2pServerName(), 
										   serverInfo.getP2pServerId(), serverInfo.getP2pUserName(), 
										   serverInfo.getP2pUserPasswd(), serverInfo.getPushNotificationEnable(), 
										   serverInfo.getServerId(), serverInfo.getServerType());
				this.pushNotifyUnRegServerList.add(remoteServer);
			}
		}catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Each entry is written as a fresh ServerInfo copy, so the RemoteServer wrapper is not
	 * serialized.
	 */
	public void savePushNotifyUnRegCfg() {
		try {
			List<ServerInfo> savedServerList= new ArrayList<ServerInfo>();
			FileOutputStream fileOutput = openFileOutput(pushNotifyUnRegCfgFile, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			for (ServerInfo s : this.pushNotifyUnRegServerList) {
				savedServerList.add(new ServerInfo(s));
			}
			objectOutput.writeObject(savedServerList);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the list with a new instance before reading. If the file is missing, one layout of
	 * "5" is created per entry in serverList and saved. For example, 2 servers give ["5", "5"].
	 * With no servers nothing is written, so the next call takes this default path again. Not
	 * called from onCreate, so serverList must be loaded before use.
	 */
	public void loadServerDefaultLayoutCfg() {
		serverDefaultLayoutList = new ArrayList<String>();		
		try {	
			FileInputStream fileInput = openFileInput(layoutCfgFile);
			ObjectInputStream objectInput = new ObjectInputStream(fileInput);
			List<String> serverDefaultLayout= (List<String>) objectInput.readObject();
			objectInput.close();
			for (String s : serverDefaultLayout) {
				this.serverDefaultLayoutList.add(s);
			}
		}
		catch(FileNotFoundException e)
		{
			if( serverDefaultLayoutList.size() == 0 )
			{
				// Layouts are kept as strings, one per server, with "5" as the default.
				for (int count = 0; count < serverList.size(); count++){ 
					serverDefaultLayoutList.add(String.valueOf(5));
				}
				if( serverDefaultLayoutList.size() != 0 )
					saveServerDefaultLayoutCfg();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveServerDefaultLayoutCfg() {
		try {
			List<String> serverDefaultLayout= new ArrayList<String>();
			FileOutputStream fileOutput = openFileOutput(layoutCfgFile, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			for (String s : this.serverDefaultLayoutList) {
				serverDefaultLayout.add(s);
			}
			objectOutput.writeObject(serverDefaultLayout);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same as loadServerDefaultLayoutCfg but sized from myViewServerInfoList, which is why
	 * onCreate loads MyViews first; for example, 3 MyViews and no file give three "5" entries,
	 * which are saved.
	 */
	public void loadMyViewDefaultLayoutCfg() {
		myViewDefaultLayoutList = new ArrayList<String>();		
		try {	
			FileInputStream fileInput = openFileInput(myViewLayoutCfgFile);
			ObjectInputStream objectInput = new ObjectInputStream(fileInput);
			List<String> myViewDefaultLayout= (List<String>) objectInput.readObject();
			objectInput.close();
			for (String s : myViewDefaultLayout) {
				this.myViewDefaultLayoutList.add(s);
			}
		}
		catch(FileNotFoundException e)
		{
			if( myViewDefaultLayoutList.size() == 0 )
			{
				for (int count = 0; count < myViewServerInfoList.size(); count++){ 
					myViewDefaultLayoutList.add(String.valueOf(5));
				}
				if( myViewDefaultLayoutList.size() != 0 )
					saveMyViewDefaultLayoutCfg();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveMyViewDefaultLayoutCfg() {
		try {
			List<String> myViewDefaultLayout= new ArrayList<String>();
			FileOutputStream fileOutput = openFileOutput(myViewLayoutCfgFile, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			for (String s : this.myViewDefaultLayoutList) {
				myViewDefaultLayout.add(s);
			}
			objectOutput.writeObject(myViewDefaultLayout);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * Returns quietly when the file does not exist; otherwise appends the saved events to
	 * pushNotifyEventList without clearing it.
	 */
	public void loadPushNotifyEventList() {
		try {		
			if( !getBaseContext().getFileStreamPath(pushNotifyEventFile).exists() ){
				return;
			}
			FileInputStream fileInput = openFileInput(pushNotifyEventFile);
			ObjectInputStream objectInput = new ObjectInputStream(fileInput);
			List<EventInfo> savedPushNotifyEvent = (List<EventInfo>) objectInput.readObject();
			objectInput.close();
			for(EventInfo eventInfo : savedPushNotifyEvent)
			{
				this.pushNotifyEventList.add(eventInfo);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes copies made through the EventInfo copy constructor.
	 */
	public void savePushNotifyEventList() {
		try {
			List<EventInfo> savedPushNotifyEvent = new ArrayList<EventInfo>();
			FileOutputStream fileOutput = openFileOutput(pushNotifyEventFile, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			for(EventInfo eventInfo : pushNotifyEventList) {
				savedPushNotifyEvent.add(new EventInfo(eventInfo));
			}	
			objectOutput.writeObject(savedPushNotifyEvent);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Assigns the deserialized list straight to the field; a missing file keeps the empty
	 * ArrayList created in onCreate.
	 */
	public void LoadCameraStreamTypeConfig() {
		try {
			FileInputStream fileInput = openFileInput(camera_stream_info_file);
			ObjectInputStream objectInput = new ObjectInputStream(fileInput);
			camera_stream_info_list = (List<CameraStreamInfo>) objectInput.readObject();
			objectInput.close();
		}
		catch(FileNotFoundException e)
		{
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Serializes the live list object itself, unlike the other savers, which build a copy first.
	 */
	public void SaveCameraStreamTypeConfig() {
		try {
			FileOutputStream fileOutput = openFileOutput(camera_stream_info_file, MODE_PRIVATE);
			ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutput);
			objectOutput.writeObject(camera_stream_info_list);
			objectOutput.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the event list with the new event first. For the same server, it returns false
	 * without changing anything if an existing event matches camera, type, name list, time and
	 * date; event name, id and device are not compared. Only the first 19 of that server's
	 * existing events are kept, and other servers' events all stay. Example: a server with 20
	 * stored events and a new distinct event keeps the first 19 plus the new one, 20 in total.
	 * Nothing is saved; call savePushNotifyEventList to persist.
	 */
	public boolean insertPushNotifyEventList(String eventName, String namelist, 
											 String serverID, String cameraID, 
											 String eventTime, String eventDate,
											 String eventType, String eventDevice, String eventID)
	{  
		// Local list deliberately shadows the field; the field is refilled only at the end, so an
		// early return leaves it untouched.
		List<EventInfo> pushNotifyEventList = new ArrayList<EventInfo>();
		int addindex = 0;

		for(EventInfo eventInfo : this.pushNotifyEventList)
		{
			if(eventInfo.getServerID().compareTo(serverID) == 0 ){
				//find repeat event
				if( eventInfo.getCameraID().compareTo(cameraID) == 0 && 
					eventInfo.getEventType().compareTo(eventType) == 0 &&
					eventInfo.getNamelist().compareTo(namelist) == 0 &&
					eventInfo.getEventTime().compareTo(eventTime) == 0 &&
					eventInfo.getEventDate().compareTo(eventDate) == 0 ){
					return false;
				}
				// keep at most 19 older events of the same server
				addindex ++;
				if( addindex < 20 ){
					pushNotifyEventList.add(eventInfo);
				}
 				
			}else{
				pushNotifyEventList.add(eventInfo);
			}	
		}
		EventInfo newEventInfo = new EventInfo();
		newEventInfo.setEventInfo(eventName, namelist, serverID, cameraID, eventTime, eventDate, eventType, false, eventDevice, eventID);
		// Inserted at index 0, so newest-first order is kept, and the 19 kept entries are the most
		// recent if the list was already in that order.
		pushNotifyEventList.add(0, newEventInfo);
		// clear plus addAll keeps the same list object, so references held elsewhere see the new
		// contents.
		this.pushNotifyEventList.clear();
		this.pushNotifyEventList.addAll(pushNotifyEventList);

		return true;
		
	}
	
	/**
	 * True only when the name starts with one of six prefixes and eventID is not "-1". For
	 * example, ("IvsEvent_x", "42") gives true, ("IvsEvent_x", "-1") gives false, and ("IOEvent2",
	 * "7") gives false because the prefix checked is "IOEvent1". A null argument throws
	 * NullPointerException.
	 */
	public boolean isNeedWriteEventList(String eventName, String eventID)
	{
		boolean result = false;
		
		if( eventName.startsWith("CameraEvent") || eventName.startsWith("PosEvent") || eventName.startsWith("IvsEvent") ||
			eventName.startsWith("IOEvent1")   || eventName.startsWith("EdgeEvent") || eventName.startsWith("CompoundEvent"))
		{
			if( eventID.compareTo("-1") != 0 )
				result = true;
		}
		
		return result;
	}
	
	/**
	 * The two flags are set even when the method returns early. Otherwise it starts
	 * ServerListActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
	 * instance in the task. For example, errorcode 0 adds no extra, while 2 adds "Errorcode"=2. It
	 * then clears currentActivity, so later calls return early until an activity registers again.
	 */
	public static void popToRootActivity(int errorcode)
	{
		popToRootView = true;
		Toolkit.isSingleView = false;  
		if( currentActivity instanceof ServerListActivity || currentActivity == null )
			return;

		Intent intent = new Intent(currentActivity, ServerListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if( errorcode > 0 )
			intent.putExtra("Errorcode",errorcode);
		currentActivity.startActivity(intent);
		setCurrentActivity(null);
	}
	
	/**
	 * Static so it can be called from activities without a reference to the Application.
	 */
	public static void setCurrentActivity(Activity currentActivity) {
		NuApplication.currentActivity = currentActivity;
	}

	public Activity   getCurrentActivity() {		
	    return currentActivity;
	}
	
	/**
	 * Clears the reference only if the given activity is the one registered, so an older activity
	 * finishing after a newer one registered does not wipe the newer registration.
	 */
	public void  resetCurrentActivity(Activity mactivity) {
		if( currentActivity != null && currentActivity.equals(mactivity))
			setCurrentActivity(null);
	}
	
	/**
	 * Uses currentActivity as the Context to start P2pAlertService, so an activity must be
	 * registered first.
	 */
	public static void popAlertdialog() 
	{
		Intent alertIntent = new Intent(currentActivity, P2pAlertService.class); 
		currentActivity.startService(alertIntent);
	}
	
	/**
	 * Static field, so the instance getter below returns the same process-wide value.
	 */
	public static void setEventlistActivity(PushNotificationEventsActivity eventlistActivity) {
		NuApplication.eventlistActivity = eventlistActivity;
	}
	
	public PushNotificationEventsActivity   getEventlistActivity() {
	    return eventlistActivity;
	}

	/**
	 * Empty, so nothing is saved here; every list persists only when its save method is called
	 * explicitly.
	 */
	@Override
	public void onTerminate() {
		
	}

	/**
	 * All four helper accessors lock on this Application, so each get or set of a helper reference
	 * is atomic and visible across threads.
	 */
	public final synchronized ServerHelper getServerHelper() {
		return this.serverHelperThread;
	}
	
	public final synchronized void setServerHelper(ServerHelper serverHelperThread) {
		this.serverHelperThread = serverHelperThread;
	}

	public final synchronized MyViewServerHelper getMyViewServerHelper() {
		return this.myViewServerHelperThread;
	}
	
	public final synchronized void setMyViewServerHelper(MyViewServerHelper myViewServerHelperThread) {
		this.myViewServerHelperThread = myViewServerHelperThread;
	}
	
	/**
	 * Built on first call with the application context, so the queue is not tied to any activity's
	 * lifetime.
	 */
	public RequestQueue getRequestQueue() {
	    if (mRequestQueue == null) {
	        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
	    }
	    return mRequestQueue;
	}

	/**
	 * The tag groups requests so cancelPendingRequests(tag) can cancel them together.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
	    req.setTag(tag);
	    getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
	    getRequestQueue().add(req);
	}

	/**
	 * Does nothing if the queue was never created, so cancelling never builds a queue just to
	 * empty it.
	 */
	public void cancelPendingRequests(Object tag) {
	    if (mRequestQueue != null) {
	        mRequestQueue.cancelAll(tag);
	    }
	}
}
