/*
 * A lazily created singleton that fronts a native face-check library reached through CheckJni.
 * Each check method builds the model folder path as the storage root from CopyFileUtile.getSDPath,
 * then "FaceModel" and a trailing separator, passes it with the caller's input to a new CheckJni,
 * and hands the integer result to the callback before returning. init checks storage write
 * permission, creates that folder, copies asset files into it, and only then calls the native
 * initSDK. initSDK runs init on a worker thread and reports back on the UI thread. startSDK opens
 * CheckFaceActivity for a result under BACK_CODE.
 */
package com.solrotra.facecheck;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.File;

public class FaceCheckSdk {
    public static String FACE_TYPE_MODEL = "face_type_model";
    /**
     * Permissions that init(Activity) requests at runtime on API 23 and above.
     */
    private static String []PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly built
     * object to another thread.
     */
    private static volatile FaceCheckSdk instance=null;
    /**
     * Request code sent with the storage permission request in init(Activity), so the host
     * activity can match the permission result.
     */
    public static int PERMISSIONS_CODE=1100;//请求码
    /**
     * Request code used by all three startSDK overloads in startActivityForResult.
     */
    public static final int BACK_CODE=1200;//请求码

    /**
     * Runs synchronously on the caller's thread, so rf is called before this returns. If getSDPath
     * returns "/x", the model path passed on is "/x/FaceModel/".
     */
    public void  checkFaceColor(Context context, String data, FaceCheckCall rf){
        CheckJni checkJni=new CheckJni();
        String absolutePath = CopyFileUtile.getSDPath(context);
        String localPath = absolutePath+ File.separator+"FaceModel"+File.separator;
        int i= checkJni.checkFaceColor(data,localPath);
        rf.checkTypeBack(i);
    }

    /**
     * The overload taking m and n calls the native checkFaceColors; the overload taking only n
     * calls inputNumCheckFace.
     */
    public void  checkFaceColors(Context context, String data, int m, int n, FaceCheckCallBack rf){
        CheckJni checkJni=new CheckJni();
        String absolutePath = CopyFileUtile.getSDPath(context);
        String localPath = absolutePath+ File.separator+"FaceModel"+File.separator;
        int i= checkJni.checkFaceColors(data,localPath,m,n);
        rf.checkTypesBack(i);
    }

    /**
     * Takes two image inputs, one per eye side, and reports through checkTypeBack like
     * checkFaceColor.
     */
    public void checkFaceBinocular(Context context,String image_lf,String image_right,FaceCheckCall rf){
        CheckJni checkJni=new CheckJni();
        String absolutePath = CopyFileUtile.getSDPath(context);
        String localPath = absolutePath+ File.separator+"FaceModel"+File.separator;
        int i= checkJni.checkFaceBinocular(image_lf,image_right,localPath);
        rf.checkTypeBack(i);
    }


    public void checkFaceColors(Context context, String data, int n, FaceCheckCallBack rf){
        CheckJni checkJni=new CheckJni();
        String absolutePath = CopyFileUtile.getSDPath(context);
        String localPath = absolutePath+ File.separator+"FaceModel"+File.separator;
        int i= checkJni.inputNumCheckFace(data,localPath,n);
        rf.checkTypesBack(i);
    }

    /**
     * mkdir creates only the last folder, not missing parents, so existence is checked again
     * afterwards. The first copy result picks the branch: 1 copies the other three files and
     * ignores their results, 2 returns true without copying them, and any other value fails.
     */
    private boolean creatDocument(Context context) {
        String absolutePath = CopyFileUtile.getSDPath(context);
        String localPath = absolutePath+File.separator+"FaceModel"+File.separator;
        File documment = new File(localPath);
        if (!documment.exists()) documment.mkdir();
        if (!documment.exists()) return false;
        int r1=CopyFileUtile.copyAssetsFile2Phone(context,"libTHFaceQuality_ko.so");
        if (r1==1){
            CopyFileUtile.copyAssetsFile2Phone(context,"libTHFaceLive_ko.so");
            CopyFileUtile.copyAssetsFile2Phone(context,"libTHFacialPos_ko.so");
            CopyFileUtile.copyAssetsFile2Phone(context,"libTHDetect_ko.so");
        }else if (r1==2){
            return true;
        }else
            return false;
        return true;
    }

    public void startSDK(Activity activity) {
        Intent intent = new Intent(activity, CheckFaceActivity.class);
        activity.startActivityForResult(intent, BACK_CODE);
    }

    /**
     * The count goes to CheckFaceActivity as the "check_num" extra.
     */
    public void startSDK(Activity activity, int checkNum) {
        Intent intent = new Intent(activity, CheckFaceActivity.class);
        intent.putExtra("check_num",checkNum);
        activity.startActivityForResult(intent, BACK_CODE);
    }

    /**
     * Adds "check_percentage" next to "check_num"; the argument order is percentage first, then
     * count.
     */
    public void startSDK(Activity activity, int checkPercentage,int checkNum) {
        Intent intent = new Intent(activity, CheckFaceActivity.class);
        intent.putExtra("check_num",checkNum);
        intent.putExtra("check_percentage",checkPercentage);
        activity.startActivityForResult(intent, BACK_CODE);
    }


    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both passed the outer test from each creating one.
     */
    public static FaceCheckSdk getInstance() {
        if (instance == null) {
            synchronized (FaceCheckSdk.class) {
                if (instance == null) {
                    instance = new FaceCheckSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Never asks for permission; without storage write permission it returns false without
     * touching the disk.
     */
    public boolean init(Context context){
        String absolutePath = CopyFileUtile.getSDPath(context);
        String localPath = absolutePath+File.separator+"FaceModel"+File.separator;
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            return false;
        }else {
            if (creatDocument(context)&&new CheckJni().initSDK(localPath)==1) return true;
            else return false;
        }
    }

    /**
     * On API 23 and above, a missing permission starts the request and returns false, so the
     * caller must call init again after the grant. Below that level it goes on to setup anyway.
     */
    public boolean init(Activity activity){
        String absolutePath = CopyFileUtile.getSDPath(activity.getApplication());
        String localPath = absolutePath+File.separator+"FaceModel"+File.separator;
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){//判断版本
                activity.requestPermissions(PERMISSIONS_STORAGE,PERMISSIONS_CODE);
                return false;
            }else {
                // The && short-circuit means native initSDK runs only after the folder and files
                // are in place, and only a native return of 1 counts as success.
                return creatDocument(activity)&&new CheckJni().initSDK(localPath)==1;
            }
        }else {
            return creatDocument(activity)&&new CheckJni().initSDK(localPath)==1;
        }
    }

    /**
     * File copying and native setup run off the UI thread. The callback is posted back to the UI
     * thread, so it may touch views.
     */
    public void initSDK(final Activity activity, final FaceCheckInitCall callback){
        new Thread() {
            public void run() {
                final boolean flag = init(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.backInit(flag);
                    }
                });
            }
        }.start();
    }

    /**
     * Uses a fresh CheckJni, as every method here does, so no Java-side state is kept between
     * calls.
     */
    public void releaseSDK(){
        CheckJni jni = new CheckJni();
        jni.releaseSDK();
    }
}
