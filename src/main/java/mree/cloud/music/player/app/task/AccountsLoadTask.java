/*
 * Converts account rows into SourceInfo objects and posts each one to the given handler inside a
 * Bundle. Each row maps SourceRepository column keys to string values. Numeric columns go through
 * toInt, which turns a missing value into -1 before the enum lookups. send and toInt are
 * package-private helpers that AlbumsLoadTask reuses for its own rows.
 */
package mree.cloud.music.player.app.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.ref.ScanStatus;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.auth.SourceState;

/**
 * Turns each account row of SourceRepository.getSources into a SourceInfo and sends it to the
 * handler, one message each, under "AUDIO_INFO".
 */
public class AccountsLoadTask implements Runnable {

    private final Handler handler;
    private final List<HashMap<String, String>> rows;

    public AccountsLoadTask(Handler handler, List<HashMap<String, String>> rows) {
        this.handler = handler;
        this.rows = rows;
    }

    @Override
    public void run() {
        // Each row becomes its own message, in list order; an empty list sends nothing.
        for (HashMap<String, String> row : rows) {
            SourceInfo source = new SourceInfo();
            source.setId(row.get(SourceRepository.KEY_ID));
            source.setName(row.get(SourceRepository.KEY_NAME));
            source.setType(SourceType.get(toInt(row.get(SourceRepository.KEY_TYPE))));
            source.setState(SourceState.get(toInt(row.get(SourceRepository.KEY_STATE))));
            // The scanned count is parsed as an int and widened to long, so a missing count
            // becomes -1.
            source.setScannedSong((long) toInt(row.get(SourceRepository.KEY_SCANNED)));
            source.setScanStatus(ScanStatus.get(toInt(row.get(SourceRepository.KEY_SCAN_STATUS))));
            send(handler, source);
        }
    }

    static void send(Handler handler, java.io.Serializable item) {
        // obtainMessage reuses a pooled Message, which is then bound to this handler.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        // Accounts and AlbumsLoadTask's albums share this key.
        data.putSerializable("AUDIO_INFO", item);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * A stored number, or -1 when the column is empty.
     */
    static int toInt(String value) {
        // A non-numeric value throws NumberFormatException, which ends run and leaves the
        // remaining rows unsent.
        return value == null ? -1 : Integer.parseInt(value);
    }
}
