/*
 * Covers the NIK detail screen. Opened with a no_ktp extra, it fetches and fills the record and
 * shows the photo decoded from the server. A click on the photo opens a watermarked dialog whose
 * download writes the same bytes under Downloads. A toolbar search switches records, showing a
 * colored avatar when a record has no photo, and long presses copy the NIK or KK. An unknown NIK
 * gives a toast with the server's message, and submit starts a fresh screen for the typed number.
 */
package com.sollaro.osmessenger.Ktp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.osmessenger.Activities.Ktp.KtpSearchNik;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** KTP by NIK: the detail from the server's record, its photo or avatar, the photo download and the copy. */
@RunWith(RobolectricTestRunner.class)
public class KtpSearchNikTest extends KtpBase {

    @Test
    public void nikExtraFillsDetailAndPhotoDownloadsToDownloads() throws Exception {
        login("andi", "andi123");
        String nik = "3273011203850001";
        KtpSearchNik screen = open(KtpSearchNik.class, "TITLE_ACTIVITY", "KTP", "no_ktp", nik);
        // The wait ends once the record layout shows.
        waitFor(() -> visible(screen, R.id.r_ly));

        assertEquals("KTP SEARCH", screen.getTitle().toString());
        assertEquals("SURYA HADI WIJAYA", text(screen, R.id.nama));
        assertEquals(nik, text(screen, R.id.nik));
        assertEquals("3273010101100001", text(screen, R.id.kk));
        assertEquals("003 / 005", text(screen, R.id.rt_rw));
        ImageView photo = screen.findViewById(R.id.image_profile);
        // A BitmapDrawable means the FOTO field was decoded into an image rather than drawn as an
        // avatar.
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        photo.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.watermarking)).getText().toString().startsWith("* Densus 88 AT Polri *"));
        // The file is read right after the click with no wait, so the save completes within the
        // click handler.
        dialog.findViewById(R.id.btnDownload).performClick();

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "OSmessenger/" + nik + ".jpg");
        // The expected bytes are fetched straight from the server with the same NIK and token,
        // then compared with the saved file after Base64 NO_WRAP decoding.
        String foto = post(Url.getDetailNik, "nik", nik, "clientId", "1767", "accessToken", token)
                .getJSONArray("content").getJSONObject(0).getString("FOTO");
        assertArrayEquals(Base64.decode(foto, Base64.NO_WRAP), Files.readAllBytes(saved.toPath()));
        assertEquals("Download Berhasil", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toolbarSearchShowsAvatarForTheSexAndLongPressCopiesNik() throws Exception {
        login("andi", "andi123");
        KtpSearchNik screen = open(KtpSearchNik.class, "TITLE_ACTIVITY", "KTP");
        ImageView photo = screen.findViewById(R.id.image_profile);
        // A record with a photo is loaded first so the next search shows whether the old image and
        // its click are dropped.
        search(screen, "3273011203850001");
        waitFor(() -> visible(screen, R.id.r_ly));

        search(screen, "3273015507880002");
        waitFor(() -> visible(screen, R.id.r_ly));
        assertEquals("DEWI KARTIKA SARI", text(screen, R.id.nama));
        // Each avatar is a GradientDrawable fill. This record gives 0xFFF48FB1 and the next one
        // 0xFF90CAF9, read as the default color of its state list.
        assertEquals(0xFFF48FB1, ((GradientDrawable) photo.getDrawable()).getColor().getDefaultColor());
        assertFalse(photo.performClick()); // the previous record's photo does not open

        search(screen, "3171010502900003");
        // r_ly is already visible from the previous record, so the wait also keys on the new name.
        waitFor(() -> visible(screen, R.id.r_ly) && text(screen, R.id.nama).equals("RUDI HARTONO"));
        assertEquals(0xFF90CAF9, ((GradientDrawable) photo.getDrawable()).getColor().getDefaultColor());

        screen.findViewById(R.id.ly_nik).performLongClick();
        assertEquals("3171010502900003", clipboard());
        // A long press also shows a toast with COPY followed by the copied value.
        assertEquals("COPY 3171010502900003", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ly_kk).performLongClick();
        assertEquals("3171010101120003", clipboard());
    }

    @Test
    public void unknownNikShowsServerMessageAndSubmitOpensSearchForTypedNik() throws Exception {
        login("andi", "andi123");
        KtpSearchNik screen = open(KtpSearchNik.class, "TITLE_ACTIVITY", "KTP");
        search(screen, "3273019999999999");
        // Any toast ends the wait; its text is checked afterwards.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("NIK 3273019999999999 not found", ShadowToast.getTextOfLatestToast());
        // The record layout stays hidden for an unknown NIK.
        assertFalse(visible(screen, R.id.r_ly));

        ((EditText) screen.findViewById(R.id.input_ktp)).setText("3171010502900003");
        screen.findViewById(R.id.btn_submit).performClick();
        // Submit does not search in place. It starts another KtpSearchNik that carries the typed
        // number as no_ktp.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(KtpSearchNik.class.getName(), next.getComponent().getClassName());
        assertEquals("3171010502900003", next.getStringExtra("no_ktp"));
        // Building from that intent shows that the new screen fetches the record on its own from
        // the extra.
        KtpSearchNik detail = Robolectric.buildActivity(KtpSearchNik.class, next).setup().get();
        waitFor(() -> "RUDI HARTONO".equals(text(detail, R.id.nama)));
    }
}
