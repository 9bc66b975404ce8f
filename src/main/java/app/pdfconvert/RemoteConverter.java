/*
 * Converts a local document to JPG images through a remote conversion server and unpacks the
 * result into the app's external files folder. The constructor starts a chain of requests: a
 * multipart upload, then a pdfToImages request with the returned file list. Status polls follow
 * until the job is done, then a ZIP download that extractZip unpacks file by file. Each step
 * starts the next from its callback, and errors along the way call failed(). The listener given to
 * setListener is wrapped so its calls reach the main thread; events that arrive before it is set
 * are dropped.
 */
package app.pdfconvert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConverter {
    /** Conversion server address; a run or test points it elsewhere (system property pdfconvert.server). */
    public static String serverUrl = System.getProperty("pdfconvert.server", "https://filetools8.pdf24.org/client.php");
    /** Pause between two status polls while the server is still working. */
    static final long POLL_PAUSE_MS = 1000;
    /**
     * Holds the main-thread wrapper from setListener; while it is null, failed() and extractZip
     * report nothing.
     */
    FileExtractListener listener;
    String tag = "ConvertWordToPDF";
    Context context;


    /**
     * The upload starts here, so setListener should follow right after construction; results that
     * arrive before it are not heard.
     */
    public RemoteConverter(Context context, String fileName, String docPath) {

        this.context = context;
        uploadFile(fileName, docPath);

    }

    /**
     * Runs when a status poll reports done. The OkHttp callback runs on a worker thread, so the
     * file write and extractZip stay off the main thread.
     */
    private void downloadResult(String jobId, String fileName, String folderName) {

        String url = serverUrl + "?mode=download&action=downloadJobResult&jobId=" + jobId;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();

        client.newCall(request).enqueue(new Callback() {

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (response.body() != null)
                        try {

                            // The base is the first external files directory plus the folder name
                            // resource, the same base that extractZip uses.
                            String dir= ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath()
                                    + File.separator+context.getResources().getString(StringResIds.folderNameResId);
                            File directory = new File(dir);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            // Example: out.name "doc.zip" gives convert_doc.zip in that folder,
                            // while a name with ".." that resolves elsewhere fails the check and
                            // ends in failed().
                            File file = new File(directory + "/convert_" + fileName);
                            if (!isInsideDirectory(directory, file))
                                throw new IOException("Invalid file name: " + fileName);
                            DebugLog.log(tag, file.getAbsolutePath());

                            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                // bytes() holds the whole download in memory before it is written.
                                fileOutputStream.write(response.body().bytes());
                            }
                            // Still on the OkHttp thread; extractZip reports each file and the
                            // finish through the listener.
                            extractZip(file, folderName);


                        } catch (IOException e) {
                            System.err.println("Error Writing/Reading Streams.");
                            failed();
                        }
                }
                // Only a non-success status leads to failed() here; success paths report through
                // extractZip or the catch.
                if (!response.isSuccessful()) failed();
            }


            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.log(tag, "onFailure: " + e.getMessage());
                call.cancel();
                failed();

            }
        });


    }

    /**
     * Each poll needs a new HttpRequestTask, since an AsyncTask instance can execute only once,
     * and code 11011 makes it a GET. The thread pool executor lets the poll run alongside other
     * tasks instead of waiting in the serial queue.
     */
    private void pollStatus(String jobId) {

        String requestUrl = serverUrl + "?action=getStatus&jobId=" + jobId;
        new HttpRequestTask(context, 11011, requestUrl, callGetStatusListener(jobId))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    private void requestImageConversion(JSONArray files) {

        // A JSON body asks for JPG output at quality 0.9 from the files array the upload returned.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("files", files);
            jsonObject.put("outputFileType", "jpg");
            jsonObject.put("imageQuality", 0.9);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(serverUrl + "?action=pdfToImages")
                .post(requestBody)
                .build();

        // A jobId moves the chain on to status polling, and every other outcome falls through to
        // failed().
        client.newCall(request).enqueue(new Callback() {

            @SuppressLint("StaticFieldLeak")
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // string() reads and closes the body; a non-JSON answer throws inside the
                        // try and ends in failed().
                        String myResponse = response.body().string();

                        try {
                            JSONObject jsonObject = new JSONObject(myResponse);
                            if (jsonObject.has("jobId")) {
                                DebugLog.log(tag, "onResponse: " + jsonObject.getString("jobId"));
                                String jobId = jsonObject.getString("jobId");
                                pollStatus(jobId);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // No job id (an error status, an empty or unreadable answer): the conversion ends here.
                failed();
            }


            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.log(tag, "onFailure: " + e.getMessage());
                call.cancel();
                failed();

            }
        });

    }

    /**
     * Code 11111 makes HttpRequestTask send the listener's multipart body as a POST.
     */
    private void uploadFile(String fileName, String docPath) {
        String url = serverUrl + "?action=upload";
        new HttpRequestTask(context, 11111, url, createUploadListener(fileName, docPath))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private HttpRequestTask.RequestListener createUploadListener(String fileName, String docPath) {
        return new HttpRequestTask.RequestListener() {
            // Set on the worker thread in onResponse and read in onSuccess on the main thread,
            // after the task's background work has finished.
            JSONArray files;
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(String response) {
                // The upload answer is parsed as a JSON array of file entries; a parse error
                // leaves files null.
                if(!response.isEmpty()) {
                    try {
                        files=new JSONArray(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onSuccess() {
                // Only a parsed files array moves the chain on to the conversion request.
                if (files != null) {
                    requestImageConversion(files);
                }
            }

            @Override
            public void onError(String error, int responseCode) {
                DebugLog.log(tag, "onError: " + error);
                failed();
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }

            @Override
            public RequestBody getRequestBody() {
                // One form part named file, streamed from docPath under the given file name.
                return new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("media/type"), new File(docPath)))
                        .build();

            }
        };
    }
    private HttpRequestTask.RequestListener callGetStatusListener(String jobId) {
        return new HttpRequestTask.RequestListener() {
            @Override
            public void onStart() {
            }

            // Reads the job's result name and a source name for the output folder, then acts on
            // status: done downloads, failed or error stops, and anything else polls again.
            @Override
            public void onResponse(String response) {
                String fileName="";
                String folderName="";
                String jobIDs="";
                if(!response.isEmpty()) {
                    try {
                        JSONObject jsonObject=new JSONObject(response);

                        if(jsonObject.has("jobId")){
                            jobIDs=jsonObject.getString("jobId");
                        }
                        if(jsonObject.has("job")){
                            JSONObject job = jsonObject.getJSONObject("job");

                            if(job.has("out.name")){
                                DebugLog.log(tag, "parseJson: " +job.getString("out.name"));
                                fileName= job.getString("out.name");
                            }

                            // The source name prefers 0.in.src.name; if neither key exists,
                            // getString throws and the catch calls failed().
                            if(job.has("0.in.src.name")){
                                folderName= job.getString("0.in.src.name");
                            }else{
                                folderName= job.getString("0.in.name");
                            }

                        }
                        if(jsonObject.has("status")){

                            String status = jsonObject.getString("status");
                            // These are substring matches, so any status containing "done" starts
                            // the download with the names read above.
                            if (status.contains("done")){
                                downloadResult(jobIDs,fileName,folderName);

                            }else if (status.contains("failed") || status.contains("error")){
                                // The server gave up on the job: no more polls, the listener hears it failed.
                                failed();
                            }else{
                                // The next poll after a pause, on the main thread (HttpRequestTask is started there).
                                new Handler(Looper.getMainLooper()).postDelayed(() -> pollStatus(jobId), POLL_PAUSE_MS);
                            }
                        }


                    } catch (JSONException e) {
                        // Malformed JSON or a missing required key ends the conversion.
                        e.printStackTrace();
                        failed();
                    }
                }
            }

            // Nothing to do here, because onResponse already drives the next step.
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String error, int responseCode) {
                DebugLog.log(tag, " callGetStatusListener onError: " + error);
                failed();
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return null;
            }

            @Override
            public RequestBody getRequestBody() {
                return null;
            }
        };
    }


    /**
     * The stored listener is a wrapper, so the given one always runs on the main thread.
     */
    public void setListener(FileExtractListener listener) {
        this.listener = onMainThread(listener);
    }

    /**
     * The listener's calls come from OkHttp's and AsyncTask's worker threads; its callers touch views
     * and start AsyncTasks, so each call is handed to the main thread, in order.
     */
    private static FileExtractListener onMainThread(FileExtractListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        return new FileExtractListener() {
            @Override
            public void onFileExtracted(File file) {
                main.post(() -> listener.onFileExtracted(file));
            }

            @Override
            public void onExtractFinished(boolean isSuccess) {
                main.post(() -> listener.onExtractFinished(isSuccess));
            }
        };
    }

    /** An error on the way (server error, no answer, bad download): the listener hears the conversion failed. */
    private void failed() {
        if (listener != null) {
            listener.onExtractFinished(false);
        }
    }

    /**
     * Unpacks zippedFile into a subfolder of the app folder, reports each written file, deletes
     * the ZIP and reports success; any IO or security error reports failure instead. Files written
     * before an error stay on disk and have already been reported.
     */
    public void extractZip(File zippedFile, String folderName) {
      String directoryPath= ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath()
                + File.separator
                +context.getResources().getString(StringResIds.folderNameResId);
        InputStream is;
        ZipInputStream zis = null;
        // Dots in the folder name become underscores: "report.pdf" gives report_pdf.
        File outputFolder = new File(directoryPath + "/" + folderName.replace(".", "_"));

        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }
        try {
            String filename;
            is = new FileInputStream(zippedFile);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            // Entries are copied in 8 KiB chunks, so a large entry is never held in memory whole.
            byte[] buffer = new byte[8 * 1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                File file = new File(outputFolder, filename);
                // An entry such as "../x.jpg" resolves outside outputFolder and aborts the whole
                // extraction.
                if (!isInsideDirectory(outputFolder, file))
                    throw new IOException("Invalid zip entry: " + filename);
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                // A directory entry only needs its folder, so nothing is written for it.
                if (ze.isDirectory())
                    continue;
                try (FileOutputStream extractedFile = new FileOutputStream(file)) {
                    // zis.read returns -1 at the end of the current entry, not of the whole
                    // archive.
                    while ((count = zis.read(buffer)) != -1)
                        extractedFile.write(buffer, 0, count);
                }
                if(listener!=null){
                    listener.onFileExtracted(file);
                }
            }
            // Closed before the delete so the file is no longer open; the close in finally then
            // has nothing left to do.
            zis.close();
            if(zippedFile.exists()){
                zippedFile.delete();
            }

            if(listener!=null){
                // Success is reported only after every entry is written and the ZIP delete has
                // been attempted.
                listener.onExtractFinished(true);
            }

        } catch (SecurityException | IOException e) {
            e.printStackTrace();
            failed();
        } finally {
            try {
                if (zis != null) zis.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The added separator
     * keeps a sibling from passing: base /data/out accepts /data/out/a.jpg but not
     * /data/output/a.jpg.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    /**
     * Each extracted file is reported as it is written, then onExtractFinished reports the end;
     * errors send onExtractFinished(false).
     */
    public interface FileExtractListener {
        void onFileExtracted(File file);

        void onExtractFinished(boolean isSuccess);
    }



}
