// Stand-in for ZXing's barcode scanner CaptureActivity (needs a camera): the host puts the text
// the camera sees in scannedText; the activity returns it under "quCodeResultUrl" with RESULT_OK,
// or RESULT_CANCELED when there is nothing to scan.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** The text in front of the camera, set by the host. */
    public static String scannedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (scannedText == null) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            setResult(RESULT_OK, new Intent().putExtra("quCodeResultUrl", scannedText));
        }
        finish();
    }
}
