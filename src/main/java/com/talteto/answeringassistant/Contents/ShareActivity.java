/*
 * Shows a share link and a logo image, lets the user copy the link to the clipboard, and saves the
 * logo image to storage. The link and the image address are read from the NETWORK_SP store in
 * onCreate, and all three buttons use the one onClick switch. Saving needs WRITE_EXTERNAL_STORAGE:
 * when it is missing the permission is requested and onRequestPermissionsResult calls saveBitmap
 * once it is granted. saveBitmap loads the image at full size with Glide on a background task and
 * writes it with BitmapUtils as "qrcode.jpg".
 */
package com.talteto.answeringassistant.Contents;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.talteto.answeringassistant.Constant.SpConstant;
import com.talteto.answeringassistant.R;
import com.talteto.answeringassistant.Utils.AnnotateUtil;
import com.talteto.answeringassistant.Utils.BackgroundTaskUtils;
import com.talteto.answeringassistant.Utils.BindView;
import com.talteto.answeringassistant.Utils.BitmapUtils;
import com.talteto.answeringassistant.Utils.SPUtils;
import com.talteto.answeringassistant.Utils.StatusBarUtils;
import com.talteto.answeringassistant.Utils.ToastUtils;

import java.util.concurrent.ExecutionException;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener{
    @BindView(id = R.id.back_btn)
    ImageView btn_back;
    @BindView(id = R.id.img_share_logo)
    ImageView imgShareLogo;

    @BindView(id = R.id.text_share_url)
    TextView txtShareUrl;

    @BindView(id = R.id.btn_copy_share_url)
    Button btnCopyShareUrl;

    @BindView(id = R.id.btn_download_share_log)
    Button btnDownloadLog;

    /**
     * shareUrl and shareLogo are set in onCreate and used later by the copy and save actions.
     */
    private String TAG="ShareActivity",shareUrl,shareLogo;
    private ClipboardManager cm;
    private ClipData mClipData;
    private static final int PERMISSION_REQUEST = 1;
    /**
     * Set to the activity itself when the object is built; saveBitmap's background task uses it
     * for Glide.
     */
    private Context mContext=this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        StatusBarUtils.makeStatusBarTransparent(this);
        AnnotateUtil.initBindView(this);
        shareUrl= SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.SHARE_URL);
        shareLogo= SPUtils.getInstance(SpConstant.NETWORK_SP).getString(SpConstant.SHARE_LOGO);
        // The logo is only loaded into the view when the stored address differs from "".
        if(!"".equals(shareLogo)){
            Log.i(TAG, "share logo："+shareLogo);

            Glide.with(this).load(shareLogo).into(imgShareLogo);
        }
        txtShareUrl.setText(shareUrl);
        btnDownloadLog.setOnClickListener(this);
        btnCopyShareUrl.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_copy_share_url:
                // The clipboard service is looked up on each copy and the clip is replaced every
                // time.
                cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                mClipData = ClipData.newPlainText("Label", shareUrl);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                ToastUtils.showLongToast("链接复制成功！");
                break;
            case R.id.btn_download_share_log:
                //写入权限
                if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //这里直接申请权限，并不解释
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST);
                    return;
                }
                saveBitmap();
                break;
        }
    }
    /**
     * Glide's get() blocks until the image is ready, so the load runs as a background task; the
     * SIZE_ORIGINAL targets keep the image at its source size.
     */
    private void saveBitmap() {
            BackgroundTaskUtils.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        bitmap = Glide.with(mContext)
                                .asBitmap()
                                .load(shareLogo)
                                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                    } catch (ExecutionException | InterruptedException e) {
                        // A failed or interrupted load leaves bitmap null, so nothing is written.
                        e.printStackTrace();
                    }
                    if(bitmap!=null){
                        BitmapUtils.saveBitmap(bitmap, "qrcode.jpg");
                    }
                }
            });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Any other request code goes to default, which only passes the call on to super.
            case PERMISSION_REQUEST:
                // Saves only when the write permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveBitmap();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
