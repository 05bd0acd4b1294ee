/*
 * Lets the user pick a picture with the system content chooser and upload its bytes to the memes
 * web service. The chooser's result stores the URI in imageUri and previews it. The send button
 * refuses until a URI is set, then hands the URI to an AsyncTask. The task reads the whole file
 * and POSTs it off the main thread, and its Boolean result picks the toast shown back on the main
 * thread.
 */
package com.obvara.funnymemes;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvara.funnymemes.Constants.AppConstant;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

public class SendImageActivity extends AppCompatActivity {

    /**
     * This request code ties the chooser's answer back to this activity in onActivityResult.
     */
    private static final int CHOOSE_IMAGE = 1;

    private ImageView mImageView;
    /**
     * This stays null until a chooser returns a picture. A cancelled chooser leaves the previous
     * choice in place.
     */
    private Uri imageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_send_image);
        mImageView = findViewById(R.id.sendImage);

        findViewById(R.id.btnChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, CHOOSE_IMAGE);
            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUri == null) {
                    Toast.makeText(SendImageActivity.this, R.string.choose_first, Toast.LENGTH_SHORT).show();
                } else {
                    // Each tap starts a new task, so tapping twice uploads the picture twice.
                    new sendImage().execute(imageUri);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks are needed: another request code, a cancelled chooser or a missing data
        // intent leaves the current choice unchanged.
        if (requestCode == CHOOSE_IMAGE && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            mImageView.setImageURI(imageUri);
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread. The Boolean
     * carries the upload's outcome from one to the other.
     */
    private class sendImage extends AsyncTask<Uri, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Uri... uri) {
            // try-with-resources closes the okio source, and with it the content stream, also when
            // reading or the upload fails.
            try (BufferedSource source = Okio.buffer(Okio.source(getContentResolver().openInputStream(uri[0])))) {
                // The whole picture is read into memory before the request is built.
                byte[] picture = source.readByteArray();
                Request request = new Request.Builder()
                        .url(AppConstant.WS_SENDIMAGE)
                        .post(RequestBody.create(MediaType.parse("image/*"), picture))
                        .build();
                // execute blocks until the response arrives, which is why this runs in
                // doInBackground. isSuccessful means a 2xx status.
                Response response = new OkHttpClient().newCall(request).execute();
                return response.isSuccessful();
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            Toast.makeText(SendImageActivity.this, sent ? R.string.image_sent : R.string.image_not_sent,
                    Toast.LENGTH_LONG).show();
        }
    }
}
