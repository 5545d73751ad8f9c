/*
 * Uploads and downloads files in UCloud UFile storage and signs each request with an HMAC-SHA1 key
 * pair supplied at construction. getFile and putFile each build a string-to-sign from the HTTP
 * method, MD5, content type, date and "/bucket/key", then turn it into an Authorization header
 * with getAuthorization. They attach that header to a UFileRequest and hand it to a new UFileSDK
 * for the bucket. SDK results go to the success or fail listener when one has been set beforehand
 * through the setters, and otherwise appear in a simple alert dialog. Uploads also show a progress
 * dialog that is updated from the SDK's progress callback.
 */
package com.fenvivia.android.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;
import android.util.Log;

import cn.ucloud.ufilesdk.Callback;
import cn.ucloud.ufilesdk.UFileRequest;
import cn.ucloud.ufilesdk.UFileSDK;
import cn.ucloud.ufilesdk.UFileUtils;

import com.fenvivia.android.weiget.CustomProgressBarDialog;

import java.io.File;

import org.json.JSONObject;

/**
 * ucloud 文件存取工具类
 */

public class UcloudFileUtils {

    private static final String TAG = UcloudFileUtils.class.getSimpleName();
    /**
     * privatekey is used only as the HMAC-SHA1 key for signing, while publicKey is written in
     * clear text into every Authorization header.
     */
    private String privatekey, publicKey;
    /**
     * When a listener field is null, getFile and putFile show the SDK's JSON response in an alert
     * dialog instead, so set listeners before starting a transfer.
     */
    private OnSuccessCallback onSuccessCallback;
    private OnProcessCallback onProcessCallback;
    private OnFailCallback onFailCallback;

    //回调函数
    public  interface OnSuccessCallback{
        void onSuccess(JSONObject jsonObj);
    }

    public  interface OnProcessCallback{
        void onProcess(long len);;
    }

    public  interface OnFailCallback{
        void onFail(JSONObject jsonObj);
    }

    public UcloudFileUtils(String privatekey, String publicKey) {
        this.privatekey = privatekey;
        this.publicKey = publicKey;

    }

    /**
     * @param bucket 存储空间
     * @param proxySuffix 后缀
     */
    public UFileSDK getUFileSDK(String bucket, String proxySuffix) {
        // Each call creates a fresh SDK instance bound to the given bucket and proxy suffix, and
        // no instance is cached between transfers.
        return new UFileSDK(bucket, proxySuffix);
    }


    /**
     * 下载文件
     *
     * @param saveFile    保存的文件名称
     * @param fileName    服务器文件名称
     */
    public void getFile(final Context mcontext, String bucket, String proxySuffix, final File saveFile, String fileName) {

        // A download signs only the method and the resource, with the MD5, content type and date
        // slots left blank in the string-to-sign.
        String http_method = "GET";
        String content_md5 = "";
        String content_type = "";
        String date = "";

        // The signed resource is "/" + bucket + "/" + fileName, so the header is valid only for
        // that exact remote key.
        String authorization = getAuthorization(http_method, content_md5, content_type, date, bucket, fileName);

        UFileRequest uFileRequest = new UFileRequest();
        uFileRequest.setHttpMethod(http_method);
        uFileRequest.setAuthorization(authorization);
        getUFileSDK(bucket, proxySuffix).getFile(uFileRequest, fileName, saveFile, new Callback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                Log.i(TAG, "onSuccess " + responseJson);
                if(onSuccessCallback!=null) {
                    onSuccessCallback.onSuccess(responseJson);
                }else {
                    showDialog(mcontext, "success " + responseJson.toString());
                }
            }

            @Override
            public void onProcess(long outloading) {
                long total = saveFile.length();
                // Progress is measured against the current length of the local target file, and a
                // zero length yields 0 to avoid dividing by zero. For example, 512 bytes reported
                // against a 1024-byte file logs 50. This value is only logged.
                int progress = total > 0 ? (int) ((outloading * 100) / total) : 0;
                Log.i(TAG, "progress value is " + progress);
            }

            @Override
            public void onFail(JSONObject responseJson) {
                Log.i(TAG, "onFail " + responseJson);
                if(onFailCallback!=null) {
                    onFailCallback.onFail(responseJson);
                }else {
                    showDialog(mcontext, responseJson.toString());
                }
            }
        });
    }


    /**
     * 上传文件
     *
     * @param mcontext    上下文
     * @param bucket      备份空间
     * @param proxySuffix 域名
     * @param filePath    文件路径
     */
    public void putFile(final Context mcontext, String bucket, String proxySuffix, String filePath, String content_type, String fileName) {

        String http_method = "PUT";
        final File file = new File(filePath);
        // The MD5 is read from the local file before upload, and the same value is both signed and
        // sent as Content-MD5, so both must come from the same file contents.
        String content_md5 = UFileUtils.getFileMD5(new File(filePath));
        String date = "";

        String authorization = getAuthorization(http_method, content_md5, content_type, date, bucket, fileName);

        UFileRequest uFileRequest = new UFileRequest();
        uFileRequest.setHttpMethod(http_method);
        uFileRequest.setAuthorization(authorization);
        uFileRequest.setContentMD5(content_md5);
        uFileRequest.setContentType(content_type);

        // The progress dialog is created before the request but shown only after putFile has been
        // called, and the success and fail handlers dismiss it.
        final CustomProgressBarDialog dialog = new CustomProgressBarDialog(mcontext);
        getUFileSDK(bucket, proxySuffix).putFile(uFileRequest, file, fileName, new Callback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                Log.i(TAG, "onSuccess " + responseJson);
                dialog.dismiss();
                if(onSuccessCallback!=null) {
                    onSuccessCallback.onSuccess(responseJson);
                }else {
                    showDialog(mcontext, "success " + responseJson.toString());
                }
            }

            @Override
            public void onProcess(long outloading) {
                // Percent uploaded is bytes sent over the file size. For example, 256 of 1024
                // bytes gives 25 and displays "已上传25%".
                int progress = (int) (outloading * 100.0F / file.length());
                dialog.setProgress(progress);
                dialog.setProgressText("已上传" + progress + "%");
            }

            @Override
            public void onFail(JSONObject responseJson) {
                Log.i(TAG, "onFail " + responseJson);
                dialog.dismiss();
                if(onFailCallback!=null) {
                    onFailCallback.onFail(responseJson);
                }else {
                    showDialog(mcontext, responseJson.toString());
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds a one-button alert whose button only dismisses it, which serves as the fallback
     * display when no listener is set.
     */
    private void showDialog(Context mcontext, String message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);
        dialog.setTitle("提示");
        dialog.setMessage(message);
        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }


    /**
     * 设置Authorization: "UCloud 公钥:签名"
     */
    private String getAuthorization(String http_method, String content_md5, String content_type, String date, String bucket, String key) {
        String Signature = "";
        // If signing throws, the trace is printed and the header is still returned with an empty
        // signature part.
        try {
            String CanonicalizedResource = "/" + bucket + "/" + key;
            // The five fields are joined by newlines in a fixed order. For example, an upload
            // becomes "PUT\n<md5>\nimage/png\n\n/bucket/a.png", with the blank date still taking
            // its own line.
            String StringToSign = http_method + "\n" + content_md5 + "\n" + content_type + "\n" + date + "\n" + CanonicalizedResource;
            Signature = Base64.encodeToString(UFileUtils.hmacSha1(privatekey, StringToSign), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result has the form "UCloud <publicKey>:<base64 signature>".
        return "UCloud " + publicKey + ":" + Signature;
    }

    public void setOnSuccessCallback(OnSuccessCallback onSuccessCallback) {
        this.onSuccessCallback = onSuccessCallback;
    }

    public void setOnProcessCallback(OnProcessCallback onProcessCallback) {
        this.onProcessCallback = onProcessCallback;
    }

    public void setOnFailCallback(OnFailCallback onFailCallback) {
        this.onFailCallback = onFailCallback;
    }
}
