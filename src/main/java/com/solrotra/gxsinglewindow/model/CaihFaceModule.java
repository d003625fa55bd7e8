/*
 * Exposes a face-check SDK to React Native JavaScript. Its methods check camera and storage
 * permissions, initialise the SDK through FaceCheckSdk's singleton, launch its capture activity,
 * and report results as JSON strings built with Gson. Launch methods park the caller's promise in
 * mPromise. The activity-result listener registered in the constructor later resolves that promise
 * from the returned FaceBackModel. Permission outcomes travel separately, as jsRequestPermissions
 * events emitted through the static mContext, while the static isInit flag, set from the SDK's
 * init callback, lets later launches skip initialisation.
 */
package com.solrotra.gxsinglewindow.model;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.solrotra.facecheck.FaceBackModel;
import com.solrotra.facecheck.FaceCheckInitCall;
import com.solrotra.facecheck.FaceCheckSdk;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class CaihFaceModule extends ReactContextBaseJavaModule {
  /**
   * Static so that the static sendEvent can reach the JS event emitter; each new module instance
   * overwrites it.
   */
  public static ReactApplicationContext mContext;
  /**
   * Holds the promise of the last intentSdk or intentSdkNew call; a newer launch replaces it, and
   * onActivityResult clears it after resolving.
   */
  Promise mPromise;
  private Gson gson;
  /**
   * Shared by every instance. Only a successful init callback sets it true, and initSdk and
   * intentSdk set it back to false when init fails.
   */
  public static Boolean isInit=false;
  private PermissionListener permissionListener =
    new PermissionListener() {
      @Override
      public boolean onRequestPermissionsResult(
        int requestCode, String[] permissions, final int[] grantResults) {
        Log.d("授权回调","授权回调1");
        switch (requestCode) {
          // Matches the request code that every requestPermissions call in this module passes.
          case 1000: {
            Log.d("授权回调","授权回调2");
            WritableMap event = Arguments.createMap();
            String state="0";
            // Any PERMISSION_DENIED entry makes the state "-1"; "0" means all were
            // granted. The message is the same for both states.
            for(int i=0;i<permissions.length;i++){
              // grantResults is indexed in step with permissions, so entry i is the outcome for
              // permissions[i].
              if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                state="-1";
              }
            }
            event.putString("state", state);
            event.putString("message", "用户拒绝了权限");
            sendEvent("jsRequestPermissions", event);
            break;
          }
        }
        return true;
      }
    };
  /**
   * Camera plus external storage read and write; allPermissionsGranted and every permission
   * request use this same list.
   */
  private final String[] REQUIRED_PERMISSIONS =
    new String[]{
      Manifest.permission.CAMERA,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.READ_EXTERNAL_STORAGE,
    };


  /**
   * Stops at the first permission not granted, using the current activity as the context for each
   * check.
   */
  private boolean allPermissionsGranted(){

    for (String permission : REQUIRED_PERMISSIONS) {
      int permissionCheckStatus = ContextCompat.checkSelfPermission(getCurrentActivity(), permission);
      if (permissionCheckStatus != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  public CaihFaceModule(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
    mContext =reactContext;
    // Registered once here so that activities started later through startSDK report back to
    // mActivityEventListener.
    reactContext.addActivityEventListener(mActivityEventListener);
    gson = new Gson();
  }

  @Nonnull
  @Override
  public String getName() {
    return "CaihFaceModule";
  }

  /**
   * Resolves exactly once and never rejects. With permissions held, it resolves from the SDK
   * callback with state 0 or -1; without them, it resolves at once with state -1 while the system
   * permission dialog is shown.
   */
  @ReactMethod
  public void initSdk(final Promise promise) {
    if(allPermissionsGranted()){
      FaceCheckSdk.getInstance().initSDK(getCurrentActivity(), new FaceCheckInitCall() {
        @Override
        public void backInit(boolean isSuccess) {
          isInit=isSuccess;
          if (isSuccess) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("state","0");
            map.put("message","初始化成功");
            String str= gson.toJson(map);
            promise.resolve(str);
          }else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("state","-1");
            map.put("message","初始化失败请检查是否有读写权限");
            String str= gson.toJson(map);
            promise.resolve(str);
          }
        }
      });


    }else{
      // The dialog's outcome arrives later as a jsRequestPermissions event, after this promise has
      // already been resolved with state -1.
      requestPermissions(REQUIRED_PERMISSIONS, 1000, permissionListener);
      Map<String, String> map = new HashMap<String, String>();
      map.put("state","-1");
      map.put("message","初始化失败请检查是否有读写权限");
      promise.resolve(gson.toJson(map));
    }

  }
  /**
   * Initialises the SDK on first use, then starts its capture activity. On success the promise
   * stays pending in mPromise until onActivityResult resolves it with the capture result.
   */
  @ReactMethod
  public void intentSdk(final Promise promise) {
    mPromise=promise;
    if(!isInit){
      if(allPermissionsGranted()){
        FaceCheckSdk.getInstance().initSDK(getCurrentActivity(), new FaceCheckInitCall() {
          @Override
          public void backInit(boolean isSuccess) {
           isInit=isSuccess;
            if (isSuccess) {
              // The promise is not resolved here; the launched activity's result settles it.
              FaceCheckSdk.getInstance().startSDK(getCurrentActivity());
            }else {
              Map<String, String> map = new HashMap<String, String>();
              map.put("state","-1");
              map.put("message","初始化失败请检查是否有读写权限");
              promise.resolve(gson.toJson(map));
            }
          }
        });
      }else{
        requestPermissions(REQUIRED_PERMISSIONS, 1000, permissionListener);
        Map<String, String> map = new HashMap<String, String>();
        map.put("state","-1");
        map.put("message","初始化失败请检查是否有读写权限");
        promise.resolve(gson.toJson(map));
      }
    }else{
      FaceCheckSdk.getInstance().startSDK(getCurrentActivity());
    }

  }
  /**
   * Like intentSdk, but with no permission check, and a failed init leaves isInit unchanged
   * instead of setting it false.
   */
  @ReactMethod
  public void intentSdkNew(final Promise promise) {
    mPromise=promise;
    if(!isInit){
      FaceCheckSdk.getInstance().initSDK(getCurrentActivity(), new FaceCheckInitCall() {
        @Override
        public void backInit(boolean isSuccess) {
          Map<String, String> map = new HashMap<String, String>();
          if (isSuccess) {
            isInit=true;
            FaceCheckSdk.getInstance().startSDK(getCurrentActivity());
          }else {
            map.put("state","-1");
            map.put("message","初始化失败请检查是否有读写权限");
            String str= gson.toJson(map);
            promise.resolve(str);
          }
        }
      });
    }else{
      FaceCheckSdk.getInstance().startSDK(getCurrentActivity());
    }

  }

  /**
   * Answers only through the jsRequestPermissions event, never through the promise. It sends state
   * 0 at once when all permissions are granted; otherwise permissionListener sends the result
   * after the dialog closes.
   */
  @ReactMethod
  public void jsRequestPermissions(final Promise promise) {
    if(allPermissionsGranted()){
      WritableMap event = Arguments.createMap();
      event.putString("message", "用户已授权，无需重复授权");
      event.putString("state", "0");
      sendEvent("jsRequestPermissions", event);
    }else{
      requestPermissions(REQUIRED_PERMISSIONS, 1000, permissionListener);
    }

  }
  /**
   * A missing or unreadable file gives a null base64, which Gson leaves out of the JSON by
   * default, so the result is {}.
   */
  @ReactMethod
  public void getImageBase64(String imagePath,final Promise promise) {
   String str= imageToBase64(imagePath);
   Map<String, String> map = new HashMap<String, String>();
   map.put("base64",str);
   String result=gson.toJson(map);
    promise.resolve(result);
  }

  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      // Only RESULT_OK with BACK_CODE reads the model. A cancel with BACK_CODE resolves state
      // "-1000". The promise is settled once, then cleared.
      if (resultCode == Activity.RESULT_OK) {
        switch (requestCode){
          case FaceCheckSdk.BACK_CODE:
            // Expects the OK result to carry a FaceBackModel under FACE_TYPE_MODEL.
            FaceBackModel face = (FaceBackModel) data.getSerializableExtra(FaceCheckSdk.FACE_TYPE_MODEL);
            // State 1 returns the face bounds, the image size, the image path and the image's
            // base64; every other state returns only the state.
            if (face.getState() == 1) {//验证成功
              Map<String, String> map = new HashMap<String, String>();
              map.put("state", face.getState() + "");
              map.put("imagePath", face.getImagePath());
              map.put("imageTop", face.getTop() + "");
              map.put("imageBottom", face.getBottom() + "");
              map.put("imageLeft", face.getLeft() + "");
              map.put("imageRight", face.getRight() + "");
              map.put("imageWidth", face.getWidth() + "");
              map.put("imageHeight", face.getHeight() + "");
              // Appending "" turns a null base64 into the text "null", so the key stays in the
              // JSON.
              map.put("imageBase64",imageToBase64(face.getImagePath())+"");
              String result=gson.toJson(map);
              if(mPromise!=null){
                mPromise.resolve(result);
              }

            } else if (face.getState() == -1) {
              Map<String, String> map = new HashMap<String, String>();
              map.put("state", face.getState() + "");
              String result=gson.toJson(map);
              if(mPromise!=null){
                mPromise.resolve(result);
              }
            } else {
              Map<String, String> map = new HashMap<String, String>();
              map.put("state", face.getState() + "");
              String result=gson.toJson(map);
              if(mPromise!=null){
                mPromise.resolve(result);
              }
            }
            // Cleared so that a later result cannot resolve the same promise again.
            mPromise=null;
            break;
          default:
            break;
        }

      } else if (resultCode == Activity.RESULT_CANCELED && requestCode == FaceCheckSdk.BACK_CODE) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("state", "-1000");
        String result=gson.toJson(map);
        if(mPromise!=null){
          mPromise.resolve(result);
        }
        mPromise=null;
        // Handle cancel
      }
    }
  };


  /**
   * Static so that the permission listener can call it. Any failure, including a null mContext, is
   * logged instead of thrown.
   */
  private static void sendEvent(String eventName, WritableMap event) {
    try {
      mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, event);
    } catch (Throwable e) {
      Log.e("调用js发生异常:", "sendEvent error:" + e.getMessage());
    }
  }

  /**
   * Reads the whole file into one buffer sized by available() and encodes it without line breaks.
   * An empty or null path, or any read error, gives null.
   */
  public String imageToBase64(String path) {
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    FileInputStream is = null;
    byte[] data = null;
    String result = null;
    try {
      is = new FileInputStream(path);
      //创建一个字符流大小的数组。
      data = new byte[is.available()];
      //写入数组
      is.read(data);
      //编码为不换行的Base64
      result = Base64.encodeToString(data, Base64.NO_WRAP);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs in finally so the stream is closed whether or not reading failed.
      if (null != is) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }


  private void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    getPermissionAwareActivity().requestPermissions(permissions, requestCode, listener);
  }
  /**
   * Throws IllegalStateException when no activity is attached or the host activity does not
   * implement PermissionAwareActivity; the callers in this module do not catch it.
   */
  private PermissionAwareActivity getPermissionAwareActivity() {
    Activity activity = getCurrentActivity();
    if (activity == null) {
      throw new IllegalStateException(
        "Tried to use permissions API while not attached to an "
          + "Activity.");
    } else if (!(activity instanceof PermissionAwareActivity)) {
      throw new IllegalStateException(
        "Tried to use permissions API but the host Activity doesn't"
          + " implement PermissionAwareActivity.");
    }
    return (PermissionAwareActivity) activity;
  }
}
