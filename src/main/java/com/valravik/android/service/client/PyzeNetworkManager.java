package com.valravik.android.service.client;

import android.content.Context;

import com.valravik.android.PyzeMetrics;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeRestAPI;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for sending data to Pyze Server
 */
public class PyzeNetworkManager {
    private Context context;
    private String className;
    private JSONObject jsonObject;
    //Indicates whether the data in this object is from file on disk or not.
    private boolean mIsDataFromLocalDisk;

    /**
     * mIsDataFromLocalDisk decides whether a failed send is written to storage, so a record read
     * back from storage is never stored a second time.
     */
    public PyzeNetworkManager(String className, JSONObject jsonObject, Context context, boolean isDataFromLocalDisk) {
        this.className = className;
        this.jsonObject = jsonObject;
        this.context = context;
        mIsDataFromLocalDisk = isDataFromLocalDisk;
    }

    /*
     * The save method will first try to send the data to server.
     * If there is no network or the server reports an error, the data will be stored on the disk
     * (unless it already came from the disk) and the request is treated as successful.
     */
    public PyzeRestAPIResponse save() throws PyzeException {
        HttpURLConnection urlConnection = null;
        try {
            if (!PyzeMetrics.haveNetworkConnection(context)) {
                if (!mIsDataFromLocalDisk) {
                    PyzeStorageEntity storageEntity = new PyzeStorageEntity();
                    storageEntity.setClassName(className);
                    storageEntity.setJsonData(jsonObject.toString(2));
                    storageEntity.setTimestamp(System.currentTimeMillis());
                    storageEntity.setType(PyzePost.OperationType.SAVE.getType());
                    PyzeStorageEntity.save(context, storageEntity);
                    Log.d("PyzeServiceClient: File written to disk.");
                    /*
                     * Accept this request successful without connecting
                     * to the network
                     */
                    return new PyzeRestAPIResponse(true);
                }
                // this must be file on disk which is being processed for duplicate operation.
                Log.d("PyzeServiceClient: Duplicate File write operation avoided.");
                // Returns null, not a success response, so a caller can tell a record from disk
                // that was left unsent when there is no network.
                return null;
            }
            URL url = new URL(PyzeRestAPI.getPyzeRestApiUrlClasses());
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.addRequestProperty("t", className);
            urlConnection.addRequestProperty("Content-Type", "application/json");
            urlConnection.addRequestProperty("v", PyzeMetrics.getPyzeVersionHeader());
            // sentEpoch is added only on the network path, so records written to disk without a
            // network never carry it; those written after a failed status do, since it is set
            // before sending.
            jsonObject.put("sentEpoch", System.currentTimeMillis());
            urlConnection.setDoOutput(true);

            //Write
            OutputStream outputStream = urlConnection.getOutputStream();
            PrintWriter writer = new PrintWriter(outputStream);
            writer.print(jsonObject.toString());
            writer.flush();
            // Closing the writer also closes the connection's output stream; this has to happen
            // before getResponseCode, which sends the request.
            writer.close();

            int status;

            status = urlConnection.getResponseCode();

            // Statuses that checkResponseForError reports, including every 4xx and 5xx code, count
            // as failure; any other status goes on to read the input stream.
            if (!checkResponseForError(status)) {
                InputStream inputStream = urlConnection.getInputStream();
                String result = convertInputStreamToString(inputStream);
                // The fall-through for an error status on data from disk reaches the final return
                // null, and nothing is stored again.
                return new PyzeRestAPIResponse(status, result);
            } else if (!mIsDataFromLocalDisk) { // if data is from file, no need to store it again.
                //write the jsonObject to the storage
                PyzeStorageEntity storageEntity = new PyzeStorageEntity();
                storageEntity.setClassName(className);
                storageEntity.setJsonData(jsonObject.toString(2));
                storageEntity.setTimestamp(System.currentTimeMillis());
                storageEntity.setType(PyzePost.OperationType.SAVE.getType());
                PyzeStorageEntity.save(context, storageEntity);
                Log.d("PyzeServiceClient: File written to disk.");
                Log.d("Connection to PyzeRestAPI servers failed, with status code: " + status);
                /*
                 * Accept this request successful since the data is
                 * stored on the disk
                 */
                return new PyzeRestAPIResponse(true);
            }
        } catch (JSONException e) {
            // A JSONException only logs and ends in return null; the data is neither sent nor
            // stored.
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw PyzeRestAPIResponse.getConnectionFailedException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw PyzeRestAPIResponse.getConnectionFailedException(e);
        } finally {
            if (urlConnection != null) {
                // Runs on every exit path, including the early returns, so the connection is
                // always released once opened.
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Line breaks are dropped, so a multi-line body comes back joined into one line; repeated
     * string concatenation grows quadratically with the line count.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        if (inputStream != null)
            inputStream.close();
        return result;
    }

    // Returns true for status codes that count as a failed delivery.
    private boolean checkResponseForError(int status) {
        if (status == 404) {
            return true;
        }
        if (status == 401) {
            return true;
        }
        if (status == 500) {
            return true;
        }
        // 0, -1 and every status from 400 up are treated as failures; HttpURLConnection returns
        // -1 when the response is not valid HTTP.
        if (status == 0 || status == -1 || status >= 400) {
            return true;
        } else {
            return false;
        }
    }
}
