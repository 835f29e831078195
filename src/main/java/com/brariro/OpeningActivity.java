/*
 * Splash screen that sets up the shared image loader and gets storage write permission. A worker
 * thread then copies and unpacks the bundled archive into the base directory whenever it is
 * missing. After a minimum display time it calls FileManager.init and, back on the main thread,
 * queries the server for an update. If the server's date differs from the one stored in the INSECT
 * preferences, the user may download it with DownloadTask, which fetches the archive to a temp
 * file, swaps it in, unzips it and records the new date. Every path ends by starting MainActivity,
 * except a refused permission, which shows a toast and only finishes this screen.
 */
package com.brariro;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.hud.ProgressHUD;
import com.brariro.api.Request;
import com.brariro.api.Response;
import com.brariro.api.model.Update;
import com.brariro.ui.BaseActivity;
import com.brariro.ui.MainActivity;
import com.brariro.utils.FileManager;
import com.brariro.utils.NumberUtils;
import com.brariro.view.MyAlertDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class OpeningActivity extends BaseActivity {

    /**
     * HUD for the asset copy; the loader thread shows and dismisses it through posts to the main
     * thread.
     */
    ProgressHUD mProgressHUD;
    /**
     * Name of the preferences file that holds the stored update date; Request reads the same name
     * as a literal, so both must change together.
     */
    private static final String KEY_INSECT = "INSECT";
    /**
     * Latest update record from the server, kept so DownloadTask can store its date after a
     * successful download.
     */
    private Update update;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening);

        // ImageLoader is a process-wide singleton initialised here; the disk cache names files by
        // the MD5 of the image URI, and LIFO order loads the most recently requested images first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());

        // Runtime permission checks exist only from API 23; older versions grant storage at
        // install, so loading starts at once. Otherwise loading waits for
        // onRequestPermissionsResult.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            } else {
                startLoading();
            }
        } else {
            startLoading();
        }
    }

    /**
     * Request code 100 must match the check in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE }, 100);
    }

    private void startLoading() {
        // Copying and unzipping run off the main thread; every UI change is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mkdir creates only the last path element.
                File file = new File(FileManager.FILE_BASE_DIR);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdir();
                }
                // Start time for the minimum splash duration checked after the copy.
                long currentTime = System.currentTimeMillis();

                // The copied archive also acts as a marker: if it is present, the assets are
                // treated as already unpacked.
                File insectZip = new File(FileManager.FILE_BASE_DIR + "/" + FileManager.ZIP_NAME);

                PackageManager manager = OpeningActivity.this.getPackageManager();

                // Drop the extracted archive when the app version changes so it is unpacked again
                try {
                    PackageInfo info = manager.getPackageInfo(OpeningActivity.this.getPackageName(), 0);
                    String version = info.versionCode + "";
                    String oldVersion = OpeningActivity.this.getPreferences(MODE_PRIVATE).getString("version", "");
                    if (!version.equals(oldVersion)) {
                        insectZip.delete();
                    }
                    // The current version is stored even when unchanged, so the next start
                    // compares against it.
                    getPreferences(MODE_PRIVATE).edit().putString("version",version).apply();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Only a missing archive leads to the copy and unzip: on first start, after a
                // version change, or after an interrupted copy.
                if(!insectZip.exists()){
                    OpeningActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressHUD = ProgressHUD.show(OpeningActivity.this, "载入中", true, false, null);
                        }
                    });
                    // try-with-resources closes both streams. The explicit closes below run first,
                    // so the archive is complete on disk before unzipping.
                    try (InputStream is = OpeningActivity.this.getResources().getAssets().open(FileManager.ZIP_NAME);
                         FileOutputStream fos = new FileOutputStream(insectZip)) {

                        byte[] buffer = new byte[1024];

                        // isFinishing is checked before each 1 KiB block, so leaving the screen
                        // stops the copy early; read returns -1 at end of stream, which ends the
                        // loop.
                        while (!isFinishing()) {
                            int len = is.read(buffer);
                            if (len <= 0) {
                                break;
                            }
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        is.close();
                        // A copy cut short by the activity finishing is dropped, so the next start
                        // copies the whole archive again.
                        if (isFinishing()) {
                            insectZip.delete();
                        } else {
                            // Extracts into the base directory, beside the archive itself.
                            FileManager.unZipFile(insectZip,FileManager.FILE_BASE_DIR);
                        }

                    } catch (IOException e) {
                        // An IOException is only logged; the HUD is still dismissed and startup
                        // continues.
                        e.printStackTrace();
                    }
                    OpeningActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The earlier post that assigns mProgressHUD went onto the same
                            // main-thread queue first, so the field is set when this runs.
                            mProgressHUD.dismiss();
                        }
                    });
                }

                // If the work took under 1.5 s, the thread sleeps another 2 s. For example, 300 ms
                // of work gives about 2.3 s in total, while 1.6 s of work adds no wait.
                if (System.currentTimeMillis() - currentTime < 1500) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // init runs only after any copy and unzip have finished.
                FileManager.init();

                // The update request is sent from the main thread, and its callback also arrives
                // there.
                OpeningActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUpdateData();
                    }
                });

            }
        }).start();

    }

    /**
     * A missing body, an empty data list or a network failure all go straight to MainActivity;
     * only the first data entry is read.
     */
    private void loadUpdateData() {
        new Request(Request.BUSINESS_UPDATE).getBusiness(this, new Request.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                if(response.body != null && response.body.data != null && response.body.data.size() > 0) {
                    update = Update.fromMap(response.body.data.get(0), Update.class);
                    SharedPreferences sp = getSharedPreferences(KEY_INSECT, MODE_PRIVATE);
                    // With no stored date, the server date is compared with
                    // FileManager.DEFAULT_ZIP_DATE; the comparison ignores case.
                    String oldUpdateDate = sp.getString("updateDate", FileManager.DEFAULT_ZIP_DATE);
                    if (!oldUpdateDate.equalsIgnoreCase(update.updateDate)) {
                        MyAlertDialog.show(OpeningActivity.this, getString(R.string.alert_update),
                                getString(android.R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(OpeningActivity.this, MainActivity.class));
                                        OpeningActivity.this.finish();
                                    }
                                }, getString(R.string.update), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        processUpdate(update.url);
                                    }
                                });

                        // Returning leaves the screen open with the dialog; each button then
                        // decides where to go.
                        return;
                    }
                }
                startActivity(new Intent(OpeningActivity.this, MainActivity.class));
                OpeningActivity.this.finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                startActivity(new Intent(OpeningActivity.this, MainActivity.class));
                OpeningActivity.this.finish();
            }
        });
    }

    /**
     * The click handler already runs on the main thread, so runOnUiThread executes at once and the
     * task is built there.
     */
    private void processUpdate(final String url) {
        OpeningActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DownloadTask(url).execute();
            }
        });
    }

    /**
     * Downloads the update path relative to Request.URL_BASE, showing the megabytes received in a
     * cancellable HUD for which it is also the cancel listener.
     */
    public class DownloadTask extends AsyncTask<Void,String,Void> implements DialogInterface.OnCancelListener{
        String url;
        /**
         * Separate from the activity's HUD; this one belongs to the download only.
         */
        ProgressHUD mProgressHUD;
        /**
         * Set by doInBackground on any exception and read in onPostExecute, which AsyncTask runs
         * after doInBackground returns.
         */
        boolean failed;
        public DownloadTask(String url) {
            this.url = url;
            // The HUD is shown at construction, so the task is built on the main thread by
            // processUpdate.
            mProgressHUD = ProgressHUD.show(OpeningActivity.this, "下载中", true, false, this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The server-sent path is appended directly to URL_BASE.
                URL theUrl = new URL(Request.URL_BASE + url);
                URLConnection connection = theUrl.openConnection();
                InputStream is = connection.getInputStream();
                File rootDir = new File(FileManager.FILE_BASE_DIR);
                if (!rootDir.exists()) {
                    rootDir.mkdir();
                }
                // Downloading to a temp file keeps the existing archive in place until the new one
                // has been received.
                File temp = new File(rootDir.getAbsolutePath()+"/insect.zip.temp");
                if (temp.exists()) {
                    temp.delete();
                }
                FileOutputStream fos = new FileOutputStream(temp);
                byte[] buffer = new byte[1024];
                int current = 0;
                while (!isFinishing()) {
                    int len = is.read(buffer);
                    if (len <= 0) {
                        break;
                    }
                    current += len;
                    fos.write(buffer, 0, len);
                    // Running byte total in megabytes; for example, 1,572,864 bytes gives 1.5
                    // before NumberUtils formats it to two fraction digits.
                    double unit = current / (1024. * 1024.);
                    publishProgress(NumberUtils.setFractionDigits(unit, 2) + "MB");
                }
                fos.close();
                is.close();
                File insectZip = new File(FileManager.FILE_BASE_DIR + "/" + FileManager.ZIP_NAME);
                if(insectZip.exists()) {
                    insectZip.delete();
                }

                // The old archive is deleted first, so the rename can take its name.
                temp.renameTo(insectZip);

                // Unzips the new archive into the base directory.
                FileManager.unZipFile(insectZip, FileManager.FILE_BASE_DIR+"/");

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            } finally {
                // Runs on success and on failure alike, so FileManager is re-initialised in both
                // cases.
                FileManager.reset();
                FileManager.init();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // onProgressUpdate already runs on the main thread, so runOnUiThread executes the
            // update at once.
            OpeningActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressHUD.setMessage(values[0]);
                }
            });
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressHUD.dismiss();
            super.onPostExecute(aVoid);
            // A failed download or unzip stores no date, so the update is offered again.
            if (!failed) {
                // Stored under KEY_INSECT, so the next start and the update query in Request both
                // see the new date.
                SharedPreferences sp = getSharedPreferences(KEY_INSECT, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("updateDate", update.updateDate);
                editor.apply();
            }
            // Success and failure alike continue to MainActivity.
            OpeningActivity.this.startActivity(new Intent(OpeningActivity.this, MainActivity.class));
            OpeningActivity.this.finish();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // After cancel(true), AsyncTask skips onPostExecute, so this handler dismisses the HUD
            // and navigates itself.
            cancel(true);
            mProgressHUD.dismiss();
            OpeningActivity.this.startActivity(new Intent(OpeningActivity.this, MainActivity.class));
            OpeningActivity.this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request from requestPermission is handled; a denied or empty result shows a
        // toast and closes this screen.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLoading();
            } else {
                Toast.makeText(OpeningActivity.this, "权限请求失败, 请打开文件存储权限", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
