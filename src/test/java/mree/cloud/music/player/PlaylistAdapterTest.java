package mree.cloud.music.player;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mree.cloud.music.player.app.act.adapter.PlaylistAdapter2;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.common.model.PlaylistInfo;
import mree.cloud.music.player.common.ref.audio.PlaylistType;
import mree.play.from.cloudist.app.R;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {
    private ListView list;
    private PlaylistAdapter2 adapter;

    @Before
    public void setUp() throws Exception {
        Activity main = AppHost.launch();
        var db = SourceRepository.getDatabase();
        String ins = "INSERT INTO Playlists(_id,name,type,online_status) VALUES(?,?,?,?)";
        db.execSQL(ins, new Object[]{"p1", "Rock", 0, 0});
        db.execSQL(ins, new Object[]{"p2", "Jazz", 1, 1});
        for (String a : new String[]{"a1", "a2", "a3"})
            db.execSQL("INSERT INTO PlaylistAudio VALUES(?,?,0)", new Object[]{"p1", a});
        adapter = new PlaylistAdapter2(main, R.layout.layout_playlist_row);
        adapter.add(playlist("p1", "Rock", PlaylistType.USER, 0));
        adapter.add(playlist("p2", "Jazz", PlaylistType.SPOTIFY, 1));
        main.setContentView(list = new ListView(main));
        list.setAdapter(adapter);
        AppHost.idle();
    }

    @After
    public void tearDown() { AppHost.shutdown(); }

    private static PlaylistInfo playlist(String id, String name, PlaylistType type, int offline) {
        PlaylistInfo p = new PlaylistInfo();
        p.setId(id); p.setName(name); p.setType(type); p.setOfflineStatus(offline);
        return p;
    }

    private View row(int pos) { return adapter.getView(pos, null, list); }

    /** title|count|source mark or -|offline label or - */
    private String desc(int pos) {
        View r = row(pos);
        TextView t = r.findViewById(R.id.tvTitle), n = r.findViewById(R.id.tvCount);
        TextView src = r.findViewById(R.id.tvSource), st = r.findViewById(R.id.tvStatus);
        return t.getText() + "|" + n.getText()
                + "|" + (src.getVisibility() == View.VISIBLE ? src.getContentDescription() : "-")
                + "|" + (st.getVisibility() == View.VISIBLE ? st.getText() : "-");
    }

    private void filter(String s, int n) throws Exception {
        adapter.getFilter().filter(s);
        AppHost.waitFor(() -> adapter.getCount() == n);
    }

    private AlertDialog options(int pos) {
        list.getChildAt(pos).findViewById(R.id.opsButton).performClick();
        AppHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void pick(AlertDialog d, int i) {
        d.getListView().performItemClick(null, i, i);
        AppHost.idle();
    }

    private long count(String where, String id) {
        return DatabaseUtils.longForQuery(SourceRepository.getDatabase(), "SELECT COUNT(*) FROM " + where, new String[]{id});
    }

    @Test
    public void rowsShowCountMarkAndLabel() {
        assertEquals(2, list.getChildCount());
        assertEquals("Rock|Total: 3|-|-", desc(0));
        assertEquals("Jazz|Total: 0|Spotify|Offline", desc(1));
    }

    @Test
    public void filterByNameAndEmptyRestores() throws Exception {
        filter("roc", 1);
        assertEquals("Rock", adapter.getItem(0).getName());
        filter("", 2);
        filter("JA", 1);
        assertEquals("Jazz", adapter.getItem(0).getName());
    }

    @Test
    public void toggledRowIsHighlighted() {
        adapter.toggleSelection(1);
        assertFalse(row(1).getBackground() instanceof ColorDrawable);
        assertTrue(row(0).getBackground() instanceof ColorDrawable);
        adapter.toggleSelection(1);
        assertTrue(row(1).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void optionsToggleOfflineAndDelete() throws Exception {
        AlertDialog d = options(1);
        assertEquals("Don't keep offline", d.getListView().getAdapter().getItem(1));
        pick(d, 1);
        assertEquals("Jazz|Total: 0|Spotify|-", desc(1));
        assertEquals(1, count("Playlists WHERE online_status=0 AND _id=?", "p2"));
        pick(options(0), 2);
        assertEquals(0, count("Playlists WHERE _id=?", "p1"));
        assertEquals(0, count("PlaylistAudio WHERE playlist_id=?", "p1"));
        filter("", 1);
        assertEquals("Jazz", adapter.getItem(0).getName());
    }

    private void rename(String name) {
        pick(options(0), 0);
        AlertDialog r = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) r.getCurrentFocus()).setText(name);
        r.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void renameTrimsAndIgnoresBlank() {
        rename("  ");
        assertEquals("Rock|Total: 3|-|-", desc(0));
        rename(" Blues ");
        assertEquals("Blues|Total: 3|-|-", desc(0));
        assertEquals(1, count("Playlists WHERE name='Blues' AND _id=?", "p1"));
    }
}
