/*
 * Shows the phonics menu in a grid and downloads an item's data on tap. The menu comes from the
 * API; a tap opens the word screen for an item whose data is on the device, or starts a download.
 * During a download the item id maps to a percent in a SparseIntArray that the adapter shares, so
 * each notifyDataSetChanged redraws the progress. Network callbacks save and unzip the zip off the
 * main thread, then endDownload removes the entry and warns on failure on the main thread.
 */
package com.syridex.phonics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syridex.base.util.FileUtils;
import com.syridex.base.util.IoUtils;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.ToastUtils;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.constant.PrefKeys;
import com.syridex.core.util.ZipUtils;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.net.HttpExecutor;
import com.syridex.phonics.R;
import com.syridex.phonics.adapter.PhonicsMenuAdapter;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.bean.PhonicsMenu;
import com.syridex.phonics.data.PhonicsFileManager;
import com.syridex.phonics.util.PhonicsUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp.progress.ProgressListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Phonics home: the items; a tap downloads an item's data zip, or opens a ready item's words.
 */
public class PhonicsMenuActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Action value the API is queried with for the menu.
     */
    public static final String ACTION_PHONICS_MENU = "phonics_menu";

    /**
     * Item id to download percent, for the items being downloaded.
     */
    private final SparseIntArray downloads = new SparseIntArray();
    private PhonicsMenuAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.phonics_activity_menu);
        findView(R.id.phonics_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView gridView = findView(R.id.phonics_gv_menu);
        // The adapter gets this same downloads array, so the progress written here is what its
        // cells show.
        adapter = new PhonicsMenuAdapter(new ArrayList<MenuItem>(), downloads);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        loadMenu();
    }

    private void loadMenu() {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.apiUrl)
                .setUseCache(true)
                .setResponseType(PhonicsMenu.class)
                .addParams(PrefKeys.ACTION, ACTION_PHONICS_MENU)
                .subscribe(new LoadingSubscriber<PhonicsMenu>() {
                    @Override
                    public void onSuccess(PhonicsMenu menu) {
                        // The list is replaced in place; a null item list leaves the menu empty.
                        adapter.getItems().clear();
                        if (menu.items != null) {
                            adapter.getItems().addAll(menu.items);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }.setShowLoading(true));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = adapter.getItem(position);
        // Taps on an item already downloading are ignored, so one item never has two downloads
        // running.
        if (downloads.indexOfKey(item.id) >= 0) {
            return;
        }
        if (PhonicsUtils.isDownloaded(item)) {
            Intent intent = new Intent(this, PhonicsWordActivity.class);
            intent.putExtra(PrefKeys.EXTRA_DATA, item);
            startActivity(intent);
        } else {
            download(item);
        }
    }

    /**
     * Saves the zip under the item id, unzips it into the folder of its url, then deletes it.
     */
    private void download(final MenuItem item) {
        // The zero entry marks the item as downloading before any byte arrives, so its cell
        // switches at once.
        downloads.put(item.id, 0);
        adapter.notifyDataSetChanged();
        HttpExecutor.execute(item.dataUrl, new ProgressListener() {
            // Starts at -1 so the first report, even at 0%, differs and is published.
            private int percent = -1;

            @Override
            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                // Posts only when the whole percent changes, to limit UI work. Example: 512000 of
                // 1024000 bytes gives 50; the next report at 515000 also gives 50 and is skipped.
                // An unknown length (0 or less) posts nothing.
                if (contentLength > 0 && bytesRead * 100 / contentLength != percent) {
                    percent = (int) (bytesRead * 100 / contentLength);
                    final int progress = percent;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A progress update queued after endDownload removed the entry is
                            // dropped, so a finished item does not reappear as downloading.
                            if (downloads.indexOfKey(item.id) >= 0) {
                                downloads.put(item.id, progress);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                endDownload(item, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ready = false;
                if (response.isSuccessful()) {
                    PhonicsFileManager fileManager = PhonicsFileManager.getInstance();
                    String zipPath = fileManager.pathForId(String.valueOf(item.id));
                    // The body is saved to a zip under the item id first; a failed save leaves
                    // ready false.
                    if (IoUtils.saveToFile(response.body().byteStream(), zipPath)) {
                        String folder = fileManager.pathForUrl(item.dataUrl);
                        try {
                            // The old folder is cleared first so files from earlier data do not
                            // mix with the new ones.
                            FileUtils.deleteFile(folder);
                            ZipUtils.unzip(new File(zipPath), folder);
                            // Readiness is checked on the unzipped files rather than assumed from
                            // a successful unzip.
                            ready = PhonicsUtils.isDownloaded(item);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The zip is deleted whether or not unzipping worked; only the unzipped
                        // folder is kept.
                        FileUtils.deleteFile(zipPath);
                    }
                }
                // Closed on every path, including unsuccessful responses whose body was never
                // read.
                response.close();
                endDownload(item, ready);
            }
        });
    }

    /**
     * Clears the download entry on the main thread for both outcomes, so the item can be tapped
     * again; only a failure shows the toast.
     */
    private void endDownload(final MenuItem item, final boolean ready) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloads.delete(item.id);
                adapter.notifyDataSetChanged();
                if (!ready) {
                    ToastUtils.showToast(R.string.phonics_download_failed);
                }
            }
        });
    }
}
