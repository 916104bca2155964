package com.valravik.android.db;

import android.content.Context;
import android.os.AsyncTask;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches data in files on the device. Each entity to be uploaded is saved to its own file.
 * <p>
 * There is a maximum number of such files kept on disk, set by the NUM_CACHE_FILE_SAVE constant.
 * <br>
 * Before saving a file, the existing files are sorted by timestamp and the files beyond the limit are deleted.
 * <br>
 * Cached files are uploaded to the server one by one and deleted after a successful upload.
 */

public class PyzeStorageEntity {

    public static final String PYZE_FOLDER = "pyze";
    /**
     * Cap on files kept when saving; files beyond it in sort order are deleted before the new file
     * is written.
     */
    private static final int NUM_CACHE_FILE_SAVE = 1000;
    /**
     * Cap on files handed to one sync run; files beyond it are deleted from disk, not deferred.
     */
    private static int NUM_CACHE_FILE_UPLOAD = 1000;
    private String className;//e.g. "t"
    private String jsonData;
    private int type;
    private long timestamp;//part of the file name, used to order the cached files

    private static final int BUFFER_SIZE = 4098;

    /**
     * Guards against two sync chains running at once; every path that ends a chain must set it
     * back to false, or later syncs never start.
     */
    private static boolean sIsSyncInProgress;

    /**
     * Trims the cache to NUM_CACHE_FILE_SAVE before writing, so the folder can hold one more file
     * than the cap right after a save.
     */
    public static void save(Context context, PyzeStorageEntity pyzeStorageEntity) {
        File directory = getPyzeStoragePath(context);
        File files[] = directory.listFiles();
        if (files != null) {
            if (files.length > 0) {
                Log.d("Total files on disk -- " + files.length);
                // The returned list is ignored; only the deletion of surplus files matters here.
                sortFileName(files, NUM_CACHE_FILE_SAVE);
            }
        }
        // Two entities with the same class name, timestamp and type map to the same name, and the
        // later save overwrites the earlier file.
        File file = new File(getPyzeStoragePath(context), createFileName(pyzeStorageEntity));
        try {
            file.createNewFile();
            /* Insert the JSON data into the file */
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // getBytes() uses the platform default charset; readFromFile reads back with
            // FileReader, which uses the same default.
            fileOutputStream.write(pyzeStorageEntity.getJsonData().getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();
            Log.d("file saved - " + file.getName() + " with data " + pyzeStorageEntity.getJsonData().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method that retrieves class-related data from disk
     * Basically it does a file read operation and deletes the file afterwards.
     */
    public static JSONObject getAnyClassRelatedData(Context context, final String filePrefix) {
        String classRelatedData = null;
        JSONObject classRelatedJson = new JSONObject();
        File directory = getPyzeStoragePath(context);
        File matchedFiles[] = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.startsWith(filePrefix)) {
                    return true;
                }
                return false;
            }
        });
        if (matchedFiles != null && matchedFiles.length > 0) {
            // Only the first match is read; listFiles gives no ordering, so with several matches
            // which one is taken is not defined.
            classRelatedData = readFromFile(matchedFiles[0]);
            try {
                classRelatedJson = new JSONObject(classRelatedData);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                matchedFiles[0].delete();
            }
        }
        return classRelatedJson;
    }

    /**
     * Line breaks are normalised to '\n' and a trailing '\n' is always added; on a read error the
     * text read so far is returned and the sync flag is cleared.
     */
    public static String readFromFile(File file) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file), BUFFER_SIZE);
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
            br.close();
        } catch (FileNotFoundException e) {
            sIsSyncInProgress = false;
            e.printStackTrace();
        } catch (IOException e) {
            sIsSyncInProgress = false;
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Generate the file name.
     * 3 properties of the object are saved in it:
     * 1. class name (property of object),
     * 2. timestamp (property of object),
     * 3. type (property of object).
     */
    private static String createFileName(PyzeStorageEntity pyzeStorageEntity) {
        return pyzeStorageEntity.getClassName() + "---" + pyzeStorageEntity.getTimestamp() + "---" + pyzeStorageEntity.getType();
    }

    /**
     * This method is used to read the PyzeStorageEntity object from the cache file that was saved in local memory.
     * It reads the file and populates the corresponding POJO class, or returns null if the file name does not follow the naming convention.
     *
     * @param file
     * @return
     */
    private static PyzeStorageEntity createPyzeStorageEntityFromFile(File file) {
        PyzeStorageEntity pyzeStorageEntity = new PyzeStorageEntity();
        // A name containing "---" but with fewer than three parts, or non-numeric parts, throws
        // from split indexing or parsing instead of returning null.
        if (file.getName().contains("---")) {
            /* Split the name from '---' to get the required fields of POJO object*/
            String objectProperties[] = file.getName().split("---");
            pyzeStorageEntity.setClassName(objectProperties[0]);
            pyzeStorageEntity.setJsonData(readFromFile(file));
            pyzeStorageEntity.setTimestamp(Long.parseLong(objectProperties[1]));
            int type = Integer.parseInt(objectProperties[2]);
            pyzeStorageEntity.setType(type);
        } else {
            pyzeStorageEntity = null;//do not return something that is useless
        }
        return pyzeStorageEntity;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * This method is used to sort all the available files in the internal memory
     *
     * @param listOfFilesInDir
     * @param numFileToSort
     * @return
     */
    private static ArrayList<File> sortFileName(File[] listOfFilesInDir, final int numFileToSort) {
        ArrayList<File> filesSorted = new ArrayList<File>();
        /*
         * Get all the filenames excluding the ones which are not as per the naming convention mentioned in this class
         */
        for (int i = 0; i < listOfFilesInDir.length; i++) {
            if (listOfFilesInDir[i].getName().contains("---")) {
                filesSorted.add(listOfFilesInDir[i]);
            }
        }
        if (!filesSorted.isEmpty()) {
            Collections.sort(filesSorted, new Comparator<File>() {
                @Override
                public int compare(File fileA, File fileB) {
                    /* Split the name from '---' to get the required fields of POJO object*/
                    /* file names are of the form
                     * ((objectName)---(timestamp)---(type))
                     */
                    String objectPropertiesA[] = fileA.getName().split("---");
                    String objectPropertiesB[] = fileB.getName().split("---");
                    if (objectPropertiesA.length < 2) {
                        return -1;
                    }
                    if (objectPropertiesB.length < 2) {
                        return 1;
                    }
                    // Timestamps are compared as strings, not numbers: "999" sorts after "1000".
                    // The order is numeric only when all timestamps have the same number of
                    // digits.
                    return objectPropertiesA[1].compareToIgnoreCase(objectPropertiesB[1]);
                }
            });
            /* Delete the files beyond certain limit */
            while (filesSorted.size() > numFileToSort) {
                int index = filesSorted.size() - 1;
                /* Delete from the end of the sorted list */
                filesSorted.get(index).delete();
                filesSorted.remove(index);
            }

        }
        return filesSorted;
    }

    /* Create the directory to store all the required data*/
    public static File getPyzeStoragePath(Context context) {
        File file = new File(context.getFilesDir() + File.separator + PYZE_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
            Log.d("Pyze folder created: " + file.getAbsolutePath());
        }
        return file;
    }


    /**
     * Starts uploading the cached files to the server unless a sync is already in progress.
     */
    public static void syncCachedDataWithServer(final Context context) {
        if (!sIsSyncInProgress) {
            Log.d("Sync started");
            sIsSyncInProgress = true;
            PyzeStorageEntityListener listener = new PyzeStorageEntityListener() {
                @Override
                public void onFileReadComplete(PyzeStorageEntity pyzeStorageEntity) {
                    /* Not implemented here */
                }

                @Override
                public void onFileSortComplete(ArrayList<File> listOfFiles) {
                    saveDataOnServer(context, listOfFiles);
                }
            };
            new SortFilesTask(listener).execute(context);
        } else {
            Log.d("Sync is in progress");
        }

    }

    /**
     * This method will be called recursively.
     * It sends the first file of the list to the server, deletes it after a successful upload
     * and then continues with the remaining files. A failed upload stops the sync.
     */
    private static void saveDataOnServer(final Context context, final ArrayList<File> listOfFiles) {
        if (PyzeMetrics.haveNetworkConnection(context)) {
            if (listOfFiles != null && listOfFiles.size() > 0) {
                final File file = listOfFiles.get(0);
                PyzeStorageEntityListener listener = new PyzeStorageEntityListener() {
                    @Override
                    public void onFileReadComplete(final PyzeStorageEntity pyzeStorageEntity) {
                        /* Send this to server first and then delete the file*/
                        try {
                            JSONObject jsonObject = new JSONObject(pyzeStorageEntity.getJsonData());
                            PyzePost.save(context, pyzeStorageEntity.getClassName(),jsonObject, new PyzePost.PyzePyzeServiceResponseListener() {
                                @Override
                                public void handleResponse(PyzeRestAPIResponse response) {
                                    if ((response != null) && !response.isFailed()) {
                                        //successful sync. delete the file
                                        file.delete();
                                        // Removing by object keeps index 0 pointing at the next
                                        // unsent file.
                                        listOfFiles.remove(file);

                                        // The upload-time and installed flags are recorded only
                                        // when the sent entity's class name is "t".
                                        if (pyzeStorageEntity.getClassName().equals("t")) {
                                            /* This call saves the time of the successful upload */
                                            PyzeManager.getPyzePreferences(context).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();

                                            PyzeManager.getPyzePreferences(context).edit().putBoolean("installed", true).commit();
                                        }

                                    } else {
                                        Log.e("Some problem occured. Please follow the setup instructions.");
                                        sIsSyncInProgress = false;
                                        return;
                                    }

                                    /* continue to send calls to server recursively */
                                    saveDataOnServer(context, listOfFiles);
                                }
                            }, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON can never be uploaded; the file is deleted and the
                            // sync continues with the remaining files.
                            file.delete();
                            listOfFiles.remove(file);
                            Log.d("In saveDataOnServer() method: JSON EXCEPTION");
                            saveDataOnServer(context, listOfFiles);
                        }
                    }

                    @Override
                    public void onFileSortComplete(ArrayList<File> sortedListOfFiles) {
                        /* Not implemented here */
                    }
                };
                ReadEntityTask readTask = new ReadEntityTask(listener, file);
                readTask.execute();
            } else {
                sIsSyncInProgress = false;
                Log.d("In saveDataOnServer() method: Sync completed.");
            }

        } else {
            sIsSyncInProgress = false;
            Log.d("In saveDataOnServer() method: No network");
        }

    }

    /**
     * Async task to sort the files on the basis of timestamps
     */
    private static class SortFilesTask extends AsyncTask<Context, Void, ArrayList<File>> {

        private PyzeStorageEntityListener listener;

        public SortFilesTask(PyzeStorageEntityListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<File> doInBackground(Context... params) {
            return sortFiles(params);
        }

        @Override
        protected void onPostExecute(ArrayList<File> listOfFiles) {
            onPostExecuteFiles(listOfFiles);
        }

        protected ArrayList<File> sortFiles(Context... params) {
            ArrayList<File> listOfFiles = new ArrayList<File>();
            File directory = getPyzeStoragePath(params[0]);
            File allFiles[] = directory.listFiles();
            if (allFiles != null && allFiles.length > 0) {
              listOfFiles = PyzeStorageEntity.sortFileName(allFiles, NUM_CACHE_FILE_UPLOAD);
            } else {
              Log.d("No files to sync: all data is synced to server");
            }
            return listOfFiles;
        }

        /* Make sure that this is executed on the main ui thread */
        protected void onPostExecuteFiles(ArrayList<File> listOfFiles) {
            // Calls AsyncTask's empty default onPostExecute; an empty or null list, or a missing
            // listener, ends the sync here.
            super.onPostExecute(listOfFiles);
            if(listOfFiles != null && listOfFiles.size() > 0 && listener != null) {
                listener.onFileSortComplete(listOfFiles);
            } else {
                sIsSyncInProgress = false;
            }
        }
    }

    /**
     * Async task that read a single file at a time.
     * Basically it does mapping of json object to POJO
     */
    private static class ReadEntityTask extends AsyncTask<Void, Void, PyzeStorageEntity> {

        private PyzeStorageEntityListener listener;
        private File file;

        public ReadEntityTask(PyzeStorageEntityListener listener, File file) {
            this.listener = listener;
            this.file = file;
        }

        @Override
        protected PyzeStorageEntity doInBackground(Void... params) {
            return readEntity(params);
        }

        @Override
        protected void onPostExecute(PyzeStorageEntity pyzeStorageEntity) {
            onPostExecuteEntity(pyzeStorageEntity);
        }

        protected PyzeStorageEntity readEntity(Void... params) {
            PyzeStorageEntity pyzeStorageEntity = PyzeStorageEntity.createPyzeStorageEntityFromFile(file);
            return pyzeStorageEntity;
        }

        /* Make sure that this is executed on the main ui thread */
        protected void onPostExecuteEntity(PyzeStorageEntity pyzeStorageEntity) {
            super.onPostExecute(pyzeStorageEntity);
            if(pyzeStorageEntity != null && listener != null) {
                listener.onFileReadComplete(pyzeStorageEntity);
            } else {
                // A null entity comes from a file whose name does not contain "---"; the sync
                // stops rather than skipping that file.
                sIsSyncInProgress = false;
            }
        }

    }

    public static interface PyzeStorageEntityListener {
        public void onFileReadComplete(PyzeStorageEntity pyzeStorageEntity);
        public void onFileSortComplete(ArrayList<File> listOfFiles);
    }

    /**
     * Clears the in-progress flag regardless of state, so a running chain and a new one can
     * overlap afterwards.
     */
    public static void resetSyncStatus() {
        sIsSyncInProgress = false;
    }
}
