/* Stand-in for the unserved cn.finalteam rxgalleryfinal library: MediaChooser is the gallery that
 * RxGalleryFinal and RxGalleryFinalApi open: a dialog listing the image (or video) files found by a
 * walk of the device's external storage, newest first. A tap on a file hands it to the registered
 * RxBusResultDisposable as an ImageRadioResultEvent; an image is then, when cropping was asked
 * for, cut to the crop ratio (centred, default 1:1) into the app's cache folder, and the resulting
 * File goes to the request's IRadioImageCheckedListener (else to RxGalleryListener's), whose
 * isActivityFinish() decides whether the chooser closes. Built in code, no resources. */
package cn.finalteam.rxgalleryfinal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaChooser {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi"};
    /** How deep below the storage root the walk looks. */
    private static final int MAX_DEPTH = 5;

    final Context context;
    boolean video;
    boolean crop;
    float aspectX = 1;
    float aspectY = 1;
    ImageLoaderType imageLoaderType;
    RxBusResultDisposable<ImageRadioResultEvent> disposable;
    IRadioImageCheckedListener cropListener;

    private Dialog dialog;

    MediaChooser(Context context) {
        this.context = context;
    }

    /** The files that the chooser offers, newest first. */
    public List<File> findFiles() {
        List<File> files = new ArrayList<>();
        walk(Environment.getExternalStorageDirectory(), 0, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }

    /**
     * Files are found by walking folders on disk, skipping every name that starts with a dot and
     * going at most MAX_DEPTH levels below the storage root, so media deeper than that is never
     * offered; the library instead reads its list from the system's MediaStore, so its list does
     * not depend on a folder walk.
     */
    private void walk(File dir, int depth, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    walk(child, depth + 1, out);
                }
            } else if (matches(child.getName())) {
                out.add(child);
            }
        }
    }

    private boolean matches(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String ext : video ? VIDEO_EXTENSIONS : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Shows the chooser. */
    public void open() {
        final List<File> files = findFiles();
        dialog = new Dialog(context);
        dialog.setTitle(video ? "选择视频" : "选择图片");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (files.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText(video ? "没有找到视频" : "没有找到图片");
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(dp(16), dp(32), dp(16), dp(32));
            root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            ListView list = new ListView(context);
            list.setAdapter(new FileAdapter(files));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pick(files.get(position));
                }
            });
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dialog.setContentView(root);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The user chose file: the result goes to the registered handlers. */
    public void pick(File file) {
        Logger.i("picked " + file.getPath());
        if (disposable != null) {
            disposable.onNext(new ImageRadioResultEvent(new MediaBean(file.getAbsolutePath())));
        }
        boolean finish = true;
        if (!video && crop) {
            IRadioImageCheckedListener listener = cropListener != null ? cropListener
                    : RxGalleryListener.getInstance().getRadioImageCheckedListener();
            if (listener != null) {
                listener.cropAfter(cropImage(file));
                finish = listener.isActivityFinish();
            }
        }
        if (finish && dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Cuts the largest centred part of the crop ratio out of the image into a JPEG in the cache
     * folder; a file that does not decode as an image is handed on as it is.
     */
    File cropImage(File source) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= 1024) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            return source;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = Math.round(width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * aspectX / aspectY);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        File dir = new File(context.getCacheDir(), "crop");
        dir.mkdirs();
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.i("crop failed: " + e);
            return source;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
        return target;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** One row per file: a thumbnail (images) and the file name. */
    private class FileAdapter extends BaseAdapter {
        private final List<File> files;

        FileAdapter(List<File> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(8), dp(4), dp(8), dp(4));
                ImageView thumb = new ImageView(context);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setBackgroundColor(0xFFEEEEEE);
                row.addView(thumb, new LinearLayout.LayoutParams(dp(56), dp(56)));
                TextView name = new TextView(context);
                name.setTextColor(Color.BLACK);
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                name.setPadding(dp(12), 0, 0, 0);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            File file = files.get(position);
            ImageView thumb = (ImageView) row.getChildAt(0);
            ((TextView) row.getChildAt(1)).setText(file.getName());
            if (video) {
                thumb.setImageDrawable(null);
            } else if (imageLoaderType == ImageLoaderType.GLIDE) {
                Glide.with(context).load(file).centerCrop().into(thumb);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                thumb.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
            }
            return row;
        }
    }
}
