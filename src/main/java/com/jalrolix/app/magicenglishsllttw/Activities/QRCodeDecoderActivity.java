package com.jalrolix.app.magicenglishsllttw.Activities;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.jalrolix.app.magicenglishsllttw.R;

/**
 * Reads an activation code from a QR code with the back camera and hands it to AddKidDetails,
 * together with the child list and type that AddKidDetails passed here.
 */
public class QRCodeDecoderActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView qrCodeReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_decoder);

        qrCodeReaderView = findViewById(R.id.qrDecoderView);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        qrCodeReaderView.setBackCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only between onResume and onPause, so it is released whenever the screen
        // leaves the front.
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Intent addKid = addKidDetails();
        // The read text goes as "qrCode1", alongside the childList and type carried through.
        addKid.putExtra("qrCode1", text);
        startActivity(addKid);
        finish();
    }

    /**
     * AddKidDetails finished itself when it opened this screen, so Back opens it again.
     */
    @Override
    public void onBackPressed() {
        startActivity(addKidDetails());
        finish();
    }

    private Intent addKidDetails() {
        Intent addKid = new Intent(this, AddKidDetails.class);
        // Passed through as received, and null if absent. type falls back to 1, the value the
        // parent home sends.
        addKid.putExtra("childList", getIntent().getSerializableExtra("childList"));
        addKid.putExtra("type", getIntent().getIntExtra("type", 1));
        return addKid;
    }
}
