/*
 * Fetches the purpose list from the server and refills the shared Globals purpose list.
 * getPurposeData runs an HttpMultipartSender request and blocks on get() for the JSON text.
 * purposeJsonParser then parses it on a pool thread and blocks again until parsing ends, so the
 * caller waits through both steps. Failures are printed and swallowed, and no result is returned
 * to the caller.
 */
package com.misatro.cncplatform.schedule.purpose;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.misatro.cncplatform.http.HttpMultipartSender;
import com.misatro.cncplatform.property.Globals;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import com.misatro.cncplatform.property.Const;

public class ActivePurposeImport {
    private final String PURPOSE_URL = "/sys/calendar/mobile/purposeList.do";

    // 제반사항을 담은 변수
    private Activity mActivity = null;
    private Globals mGlobals = null;

    public ActivePurposeImport(Activity activity) {
        this.mActivity = activity;
        mGlobals = Globals.getInstance();
    }

    public void getPurposeData() {
        try {
            // The full URL is the host constant followed by the purpose list path.
            HttpMultipartSender multipartSender = new HttpMultipartSender(mActivity, Const.CNC_HOST + PURPOSE_URL, null, null);
            multipartSender.execute(new Void[]{null, null, null});
            // Waits for the request task and takes its result string; if this throws, parsing is
            // skipped and the list is not touched.
            String resultJson = multipartSender.get();

            purposeJsonParser(resultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean purposeJsonParser(final String resultJson) {
        Log.e("TRACE", "RESULT_JSON = " + resultJson);
        // A null or empty response returns false without clearing the list.
        if (!TextUtils.isEmpty(resultJson)) {
            try {
                // Runs the parse on the thread pool, then get() blocks the calling thread until
                // doInBackground and onPostExecute have run, and returns the Boolean result.
                return new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            // The list is cleared before parsing, so an error partway through
                            // leaves it empty or partly filled.
                            mGlobals.getActivePurposeList().clear();
                            JSONArray array = new JSONArray(resultJson);
                            for (int i = 0; i < array.length(); i++) {
                                // For each array element, every key that is missing or JSON null
                                // becomes "", so an entry such as {"NAME":"x"} gives purpose, tree
                                // and depth of "".
                                mGlobals.getActivePurposeList().add(new ActivePurposeData(
                                        array.getJSONObject(i).isNull("PURPOSE") ? "" : array.getJSONObject(i).getString("PURPOSE"),
                                        array.getJSONObject(i).isNull("NAME") ? "" : array.getJSONObject(i).getString("NAME"),
                                        array.getJSONObject(i).isNull("TREE") ? "" : array.getJSONObject(i).getString("TREE"),
                                        array.getJSONObject(i).isNull("DEPTH") ? "" : array.getJSONObject(i).getString("DEPTH")));
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean parsed) {
                        super.onPostExecute(parsed);
                        // Runs on the main thread after parsing and shows a toast only when the
                        // result is false.
                        if (!parsed) {
                            Toast.makeText(mActivity, "서버로부터 응답이 없습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted wait returns false after printing the trace.
                return false;
            } catch (ExecutionException e) {
                e.printStackTrace();
                // An exception thrown inside the task comes back here and returns false.
                return false;
            }
        } else {
            return false;
        }
    }
}
