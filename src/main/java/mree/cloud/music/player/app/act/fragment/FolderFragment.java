/*
 * Lists an account's saved scan folders from the device database and writes each one's offline
 * flag back when the screen pauses. onCreateView reads the account id argument and fills a
 * ScanFolderAdapter with FolderInfo objects. onPause reads each of those objects' offline state
 * back from the adapter and calls setFolderOffline for every folder, changed or not. onCreateView
 * must therefore have run before onPause.
 */
package mree.cloud.music.player.app.act.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import mree.cloud.music.player.app.act.adapter.ScanFolderAdapter;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.play.from.cloudist.app.R;

/**
 * An account's saved scan folders, each with its offline toggle. The toggles are saved when the
 * fragment is left.
 */
public class FolderFragment extends Fragment {

    private static final String ARG_ACCOUNT_ID = "account_id";
    /**
     * Set in onCreateView and read again in onPause, so both calls target the same account.
     */
    private String accountId;
    /**
     * Holds the same FolderInfo objects whose state onPause saves.
     */
    private ScanFolderAdapter folderAdapter;

    public FolderFragment() {
    }

    /**
     * All the account's folders: the one caller passes the path "/".
     */
    public static FolderFragment newInstance(String accountId, String path) {
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT_ID, accountId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        ViewHelper.applyStyle(rootView);
        accountId = getArguments().getString(ARG_ACCOUNT_ID);
        folderAdapter = new ScanFolderAdapter(getContext());
        // The query runs on the main thread each time the view is created.
        folderAdapter.addAll(CmpDeviceService.getDatabase().getScanFolders(accountId));
        ListView folderList = (ListView) rootView.findViewById(R.id.folderList);
        folderList.setEmptyView(rootView.findViewById(R.id.tvEmpty));
        folderList.setAdapter(folderAdapter);
        return rootView;
    }

    /**
     * Saves each folder's offline state as its row left it.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Every folder is written, not only the toggled ones. A folder that has left the database
        // meanwhile just matches no row.
        for (int i = 0; i < folderAdapter.getCount(); i++) {
            FolderInfo folder = folderAdapter.getItem(i);
            CmpDeviceService.getDatabase().setFolderOffline(accountId, folder.getId(), folder.isOfflineState());
        }
    }
}
