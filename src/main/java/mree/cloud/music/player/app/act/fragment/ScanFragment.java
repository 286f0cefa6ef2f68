/*
 * Shows a browsable, checkable folder tree for one music source, either local storage or a cloud
 * account, and starts scans on the folders the user picks. onCreateView builds a tree under a
 * single root node and runs loadFolders for it. Each folder node loads its own children on its
 * first click through a fresh loadFolders task, which lists subfolders in the background with the
 * per-provider list helpers and attaches them on the UI thread. Those helpers page through the
 * provider API; when a call throws an AuthException, they refresh the token and repeat the listing
 * once from the start. The scan action opens a dialog that saves every checked folder for the
 * source and submits one provider-specific ScanTask per checked folder that has no checked
 * ancestor.
 */
package mree.cloud.music.player.app.act.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mree.cloud.music.player.api.exception.AuthException;
import mree.cloud.music.player.api.service.BoxService;
import mree.cloud.music.player.api.service.DropboxService;
import mree.cloud.music.player.api.service.GoogleDriveService;
import mree.cloud.music.player.api.service.OneDriveService;
import mree.cloud.music.player.api.service.YandexService;
import mree.cloud.music.player.app.act.AccountSetActivity;
import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.act.ScanActivity;
import mree.cloud.music.player.app.act.adapter.ScanFolderAdapter;
import mree.cloud.music.player.app.auth.TokenRefresher;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.scan.ScanTask;
import mree.cloud.music.player.app.scan.task.BoxScanTask;
import mree.cloud.music.player.app.scan.task.DropboxScanTask;
import mree.cloud.music.player.app.scan.task.GoogleDriveScanTask;
import mree.cloud.music.player.app.scan.task.OneDriveScanTask;
import mree.cloud.music.player.app.scan.task.YandexScanTask;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.util.CloudClients;
import mree.cloud.music.player.app.util.Constants;
import mree.cloud.music.player.app.util.IconUtils;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.app.views.tree.holder.FolderNodeView;
import mree.cloud.music.player.common.model.FolderInfo;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.model.box.FolderItems;
import mree.cloud.music.player.common.model.dropbox.Entry;
import mree.cloud.music.player.common.model.dropbox.ListFolder;
import mree.cloud.music.player.common.model.google.FileList;
import mree.cloud.music.player.common.model.onedrive.Item;
import mree.cloud.music.player.common.model.yandex.Folder;
import mree.cloud.music.player.common.ref.ScanStatus;
import mree.play.from.cloudist.app.R;

/**
 * Built through newInstance, which stores the source, the start path and the start folder id in
 * the arguments. onCreate reads them back before onCreateView uses them, so a fragment made with
 * the bare constructor and no arguments leaves sourceInfo null.
 */
public class ScanFragment extends Fragment {

    private static final String logTag = ScanFragment.class.getSimpleName();

    /**
     * Argument keys for the start path and the start folder id; the serialized SourceInfo travels
     * under Constants.ARG_SOURCE_INFO instead.
     */
    private static final String ARG_PARAM_FOLDER_PATH = "FOLDER_PATH";
    private static final String ARG_PARAM_FOLDER_ID = "FOLDER_ID";

    /**
     * Static, so it holds the handler of whichever instance ran onCreate last; every onCreate
     * replaces it.
     */
    private static Handler messageHandler;

    /**
     * Layout that hosts the tree view; it is emptied before the tree is added.
     */
    ViewGroup treeContainer;

    private SourceInfo sourceInfo;
    private String folderId;
    private String folderPath;
    /**
     * Folders saved earlier for this source. A new tree node starts checked when this list
     * contains its FolderInfo, with equality decided by FolderInfo's equals.
     */
    private List<FolderInfo> checkedFolders;
    /**
     * Visible top node for the start folder, added as a child of treeModel.
     */
    private TreeNode rootNode;
    private AndroidTreeView treeView;

    //Resources
    private ListView folderList;
    private SpinKitView loadingSpinner;
    private ScanFolderAdapter folderAdapter;
    /**
     * Hidden root of the model that AndroidTreeView is built from; rootNode is the only child it
     * is given.
     */
    private TreeNode treeModel = TreeNode.root();
    /**
     * One shared placeholder with a null value. It is added under a node while that node's
     * children load and is deleted from it in onPostExecute. Its null value keeps it out of the
     * folder list built in showScanDialog.
     */
    private TreeNode loadingNode = new TreeNode(null)
            .setViewHolder(new FolderNodeView(CmpDeviceService.getContext()));
    /**
     * Maps a folder id to the view holder of its node; a later folder with the same id replaces
     * the earlier entry.
     */
    private Map<String, FolderNodeView> viewMap = new HashMap<>();
    /**
     * Cleared in onDetach.
     */
    private Listener callback;

    public ScanFragment() {
        // Required empty public constructor
    }

    /**
     * Returns the handler set by the most recent onCreate, or null before any instance has run
     * onCreate.
     */
    public static Handler getHandler() {
        return messageHandler;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ScanFragment.
     */

    public static ScanFragment newInstance(SourceInfo source, String path, String folderId) {
        // The path and folderId are stored as given. The root load lists by path for LOCAL,
        // OneDrive, Dropbox and Yandex, and by folderId for Google Drive and Box.
        ScanFragment fragment = new ScanFragment();
        Bundle args = new Bundle();
        args.putSerializable(Constants.ARG_SOURCE_INFO, source);
        args.putString(ARG_PARAM_FOLDER_PATH, path);

        args.putString(ARG_PARAM_FOLDER_ID, folderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the scan button is added.
        setHasOptionsMenu(true);
        // Without arguments, sourceInfo, folderPath and folderId all stay null.
        if (getArguments() != null) {
            sourceInfo = (SourceInfo) getArguments().getSerializable(Constants.ARG_SOURCE_INFO);
            folderPath = getArguments().getString(ARG_PARAM_FOLDER_PATH);
            folderId = getArguments().getString(ARG_PARAM_FOLDER_ID);
        }

        // Bound to the main looper, so its messages are handled on the UI thread whichever thread
        // sends them. It reads a check flag, a parent id and a FolderInfo from each message's
        // data.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle msgData = msg.getData();
                boolean checked = msgData.getBoolean("Checked");
                String parent_id = msgData.getString("PARENT_ID_PARAM");
                FolderInfo folder = (FolderInfo) msgData.getSerializable("CHILD_PARAM");
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_scan, container, false);
        ViewHelper.applyStyle(fragmentView);

        folderList = (ListView) fragmentView.findViewById(R.id.folderList);
        loadingSpinner = (SpinKitView) fragmentView.findViewById(R.id.loadingSpinner);
        // The container id is taken from the design support library's R class, and the view found
        // there is cast to LinearLayout.
        treeContainer = (LinearLayout) fragmentView.findViewById(android.support.design.R.id.container);
        // Tapping a row of the flat list pushes a new ScanFragment for that folder. The folder's
        // id is passed as both its path and its id, and it also serves as the fragment tag and the
        // back stack name, so pressing back returns to this fragment. The title then changes to
        // the folder name.
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FolderInfo folderInfo = folderAdapter.getItem(i);

                ScanFragment fragment = ScanFragment.newInstance(sourceInfo, folderInfo.getId(), folderInfo.getId());
                ScanActivity.getFragmentManagerInstance().beginTransaction().replace(R.id.scanLayout, fragment,
                        folderInfo.getId()).addToBackStack(folderInfo.getId()).commit();
                showTitle(folderInfo.getName());
            }
        });

        // Gives the flat list input focus once its click listener is in place.
        folderList.requestFocus();

        //Retrieve all scan folders registered previously by source id
        checkedFolders = CmpDeviceService.getDatabase().getScanFolders(sourceInfo.getId());

        // The root node's folder takes its id from the arguments and the fixed path "/". The root
        // load below still reads folderPath and folderId from the fields, because it passes no
        // FolderInfo.
        FolderInfo rootFolderInfo = new FolderInfo();
        rootFolderInfo.setId(folderId);
        rootFolderInfo.setName("R_O_O_T");
        rootFolderInfo.setAccountType(sourceInfo.getType());
        rootFolderInfo.setPath("/");

        FolderNodeView rootView = new FolderNodeView(getContext());
        viewMap.put(rootFolderInfo.getId(), rootView);
        rootNode = new TreeNode(rootFolderInfo).setViewHolder(rootView);
        // rootNode gets no click listener, so its children are loaded only by the call at the end
        // of this method.
        treeModel.addChild(rootNode);

        // Ensures the container holds only the tree view added below.
        treeContainer.removeAllViews();

        treeView = new AndroidTreeView(getContext(), treeModel);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyle);
        // Selection mode gives each node a checked state, which showScanDialog later reads through
        // getSelected.
        treeView.setSelectionModeEnabled(true);
        treeView.setDefaultAnimation(true);
        treeContainer.addView(treeView.getView());
        // Lists the start folder. Passing a null FolderInfo makes the task fall back to folderPath
        // and folderId.
        loadFolders(rootNode, null).execute();

        return fragmentView;
    }

    /**
     * Sends the title to ScanActivity.titleHandler under the key "TITLE"; a null or empty title
     * becomes "Folders".
     */
    private void showTitle(String title) {
        Message message = new Message();
        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(title)) {
            bundle.putString("TITLE", title);
        } else {
            bundle.putString("TITLE", "Folders");
        }
        message.setData(bundle);
        ScanActivity.titleHandler.sendMessage(message);
    }

    /**
     * Builds a task without starting it. The task lists the subfolders of requestFolder, or of the
     * start folder when requestFolder is null, and attaches them under requestNode. Callers must
     * call execute on the result. Each call returns a new task, since one AsyncTask instance runs
     * only once.
     */
    private AsyncTask<Void, Void, Boolean> loadFolders(final TreeNode requestNode,
            final FolderInfo requestFolder) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            // path and currentId are set in onPreExecute and read in doInBackground. folders is
            // filled in the background and read in onPostExecute, which AsyncTask runs only after
            // doInBackground returns.
            private String path;
            private List<FolderInfo> folders;
            // Page size used for the Box listing only.
            private int pageSize = 100;
            private String currentId;

            @Override
            protected void onPreExecute() {
                folders = new ArrayList<>();
                loadingSpinner.setVisibility(View.VISIBLE);
                loadingSpinner.setVisibility(View.GONE);
                folderList.setVisibility(View.GONE);
                // The node stays collapsed during the load. It is expanded again either here, to
                // show the loading placeholder, or by onPostExecute on success.
                treeView.collapseNode(requestNode);
                // Only a node without children shows the placeholder; a node that already has
                // children simply stays collapsed until the load ends.
                if (requestNode.getChildren().isEmpty()) {
                    requestNode.addChild(loadingNode);
                    treeView.expandNode(requestNode);
                }
                // Chooses what to list: the clicked folder's path and id, or the fragment's start
                // values for the root load.
                if (requestFolder != null) {
                    path = requestFolder.getPath();
                    currentId = requestFolder.getId();
                } else {
                    path = folderPath;
                    currentId = folderId;
                }
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Each case fills folders with FolderInfo entries for subfolders only, each tagged
                // with this source's id and type. Any exception that escapes a case makes the task
                // return false, so onPostExecute adds nothing and leaves the node collapsed.
                try {
                    Entry entry;
                    switch (sourceInfo.getType()) {
                        // Local folders use their absolute path as both id and path, and the
                        // listed path as their parent id. A missing folder, or listFiles returning
                        // null, yields an empty list rather than an error.
                        case LOCAL:
                            File loadedFolder = new File(path);
                            if (loadedFolder.exists()) {
                                File[] files = loadedFolder.listFiles();
                                if (files != null) {
                                    for (File file : files) {
                                        if (file.isDirectory()) {
                                            FolderInfo folder = new FolderInfo();
                                            folder.setId(file.getPath());
                                            folder.setName(file.getName());
                                            folder.setParentId(path);
                                            folder.setPath(file.getPath());
                                            folder.setAccountType(sourceInfo.getType());
                                            folder.setAccountId(sourceInfo.getId());
                                            folders.add(folder);
                                        }
                                    }
                                }
                            }
                            break;
                        // getOneDriveItem returns null on failure, which leaves the list empty.
                        // Children with a non-null Folder facet count as folders. Paths join with
                        // "/", with the root special-cased: "/Music" plus "Rock" gives
                        // "/Music/Rock", while "/" plus "Rock" gives "/Rock" rather than "//Rock".
                        case ONEDRIVE:
                            OneDriveService oneDriveService = CloudClients.getOneDriveService(sourceInfo.getId(),
                                    sourceInfo.getAccessToken());
                            Item oneDriveItem = getOneDriveItem(path, oneDriveService);
                            if (oneDriveItem != null) {
                                List<Item> children = oneDriveItem.Children;
                                for (Item item : children) {
                                    if (item.Folder != null) {
                                        FolderInfo folder = new FolderInfo();
                                        folder.setId(item.Id);
                                        folder.setName(item.Name);
                                        folder.setParentId(path);
                                        if (path.equals("/")) {
                                            folder.setPath("/" + item.Name);
                                        } else {
                                            folder.setPath(path + "/" + item.Name);
                                        }
                                        folder.setAccountType(sourceInfo.getType());
                                        folder.setAccountId(sourceInfo.getId());
                                        folders.add(folder);
                                    }
                                }
                            }
                            break;
                        // Entries tagged "folder" become folders, with Dropbox's lower-case path
                        // as their path. An empty listing path is recorded as parent "/".
                        case DROPBOX:
                            DropboxService dropboxService = CloudClients.getDropboxService(sourceInfo.getId(),
                                    sourceInfo.getAccessToken());
                            List<Entry> entries = listDropboxEntries(path, dropboxService);
                            for (int i = 0; i < entries.size(); i++) {
                                entry = entries.get(i);
                                if (entry.getTag().equals("folder")) {
                                    FolderInfo folder = new FolderInfo();
                                    folder.setId(entry.getId());
                                    folder.setName(entry.getName());
                                    if ("".equals(path)) {
                                        folder.setParentId("/");
                                    } else {
                                        folder.setParentId(path);
                                    }
                                    folder.setPath(entry.getPathLower());
                                    folder.setAccountId(sourceInfo.getId());
                                    folder.setAccountType(sourceInfo.getType());
                                    folders.add(folder);
                                }
                            }
                            break;
                        // With no folder id, the id is first looked up through getRootFolderId,
                        // and the listing is then done by id rather than by path. Items whose MIME
                        // type contains "folder" are kept. Their parent id is the listed folder's
                        // id, and their display path is built from path in the same way as for
                        // OneDrive.
                        case GOOGLE_DRIVE:
                            GoogleDriveService googleDriveService = CloudClients.getGoogleDriveService(
                                    sourceInfo.getId(), sourceInfo.getAccessToken());
                            if (TextUtils.isEmpty(currentId)) {
                                currentId = getRootFolderId(googleDriveService);
                            }
                            List<mree.cloud.music.player.common.model.google.File> items =
                                    listGoogleFiles(currentId, googleDriveService);
                            for (int i = 0; i < items.size(); i++) {
                                mree.cloud.music.player.common.model.google.File item = items.get(i);
                                if (item.getMimeType().contains("folder")) {
                                    FolderInfo folder = new FolderInfo();
                                    folder.setId(item.getId());
                                    folder.setName(item.getName());
                                    folder.setParentId(currentId);
                                    if (path.equals("/")) {
                                        folder.setPath("/" + item.getName());
                                    } else {
                                        folder.setPath(path + "/" + item.getName());
                                    }
                                    folder.setAccountType(sourceInfo.getType());
                                    folder.setAccountId(sourceInfo.getId());
                                    folders.add(folder);
                                }
                            }
                            break;
                        // Yandex items of type "dir" are kept, with the item path used as both id
                        // and path and with the offline state turned off.
                        case YANDEX_DISK:
                            YandexService yandexService = CloudClients.getYandexService(sourceInfo.getId(),
                                    sourceInfo.getAccessToken());
                            List<mree.cloud.music.player.common.model.yandex.Item> yandexItems = listYandexItems(path, yandexService);
                            for (int i = 0; i < yandexItems.size(); i++) {
                                mree.cloud.music.player.common.model.yandex.Item item = yandexItems.get(i);
                                if (item.getType().equals("dir")) {
                                    FolderInfo folder = new FolderInfo();
                                    folder.setId(item.getPath());
                                    folder.setName(item.getName());
                                    folder.setParentId(path);
                                    folder.setPath(item.getPath());
                                    folder.setAccountType(sourceInfo.getType());
                                    folder.setOfflineState(false);
                                    folder.setAccountId(sourceInfo.getId());
                                    folders.add(folder);
                                }
                            }
                            break;
                        // Box lists by currentId with pageSize 100, while the parent id and child
                        // path are built from path. A path of "0" is recorded as parent "/", and
                        // both "0" and "/" give a child path of "/" plus the name, for example
                        // "/Albums".
                        case BOX:
                            BoxService boxService = CloudClients.getBoxService(sourceInfo.getId(),
                                    sourceInfo.getAccessToken());
                            List<mree.cloud.music.player.common.model.box.Entry> boxEntries =
                                    listBoxEntries(currentId, boxService, pageSize);
                            for (int i = 0; i < boxEntries.size(); i++) {
                                mree.cloud.music.player.common.model.box.Entry boxEntry = boxEntries.get(i);
                                if (boxEntry.getType().contains("folder")) {
                                    FolderInfo folder = new FolderInfo();
                                    if ("0".equals(path)) {
                                        folder.setParentId("/");
                                    } else {
                                        folder.setParentId(path);
                                    }
                                    folder.setName(boxEntry.getName());
                                    folder.setId(boxEntry.getId());
                                    if (path.equals("/") || path.equals("0")) {
                                        folder.setPath("/" + boxEntry.getName());
                                    } else {
                                        folder.setPath(path + "/" + boxEntry.getName());
                                    }
                                    folder.setAccountType(sourceInfo.getType());

                                    folder.setAccountId(sourceInfo.getId());
                                    folders.add(folder);
                                }
                            }
                            break;
                        // Nothing is listed. The task still succeeds with no folders, so the node
                        // receives the empty placeholder child.
                        case SPOTIFY:
                            break;
                    }
                    return true;
                } catch (Exception ex) {
                    // The concatenation turns a null exception message into the text "null".
                    Log.e(logTag, "" + ex.getMessage());
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Removes the placeholder in every outcome, failure included.
                requestNode.deleteChild(loadingNode);
                if (aBoolean) {
                    // Children are added only if the node is still empty, so a node whose children
                    // were attached earlier is not filled twice.
                    if (requestNode.getChildren().isEmpty()) {
                        List<TreeNode> children = new ArrayList<>();
                        if (!folders.isEmpty()) {
                            for (FolderInfo cFolder : folders) {
                                // Each child gets its own view holder, which is registered in
                                // viewMap under the folder id.
                                FolderNodeView folderNodeView = new FolderNodeView(getContext());
                                viewMap.put(cFolder.getId(), folderNodeView);
                                TreeNode cNode = new TreeNode(cFolder).setViewHolder(folderNodeView);
                                // Children are loaded lazily. The load runs only while the node has
                                // no children. A new task is built each time, because an AsyncTask
                                // instance can be executed only once.
                                cNode.setClickListener(new TreeNode.TreeNodeClickListener() {
                                    @Override
                                    public void onClick(TreeNode node, Object value) {
                                        if (node.getChildren().isEmpty()) {
                                            loadFolders(node, (FolderInfo) value).execute();
                                        }
                                    }
                                });
                                children.add(cNode);
                                // Restores the saved check state for this folder.
                                cNode.setSelected(checkedFolders.contains(cFolder));
                            }
                        } else {
                            // An empty result still gets one child, a node holding a blank
                            // FolderInfo. As a result the node is no longer empty, and a later
                            // click on it does not reload it.
                            children.add(new TreeNode(new FolderInfo())
                                    .setViewHolder(new FolderNodeView(CmpDeviceService.getContext())));
                        }
                        requestNode.addChildren(children);
                    }
                    // Runs on success whether or not children were added; after a failure the node
                    // stays collapsed.
                    treeView.expandNode(requestNode);
                }
            }
        };
        return task;
    }

    /**
     * Pages through a Yandex folder 100 items at a time and continues while the last page was
     * full. With 250 items the pages hold 100, 100 and 50, so three requests are made. With
     * exactly 200 items, a third request returns 0 and ends the loop.
     */
    public List<mree.cloud.music.player.common.model.yandex.Item> listYandexItems(String path, YandexService yandexService) {
        List<mree.cloud.music.player.common.model.yandex.Item> yandexItems = new ArrayList<>();
        int pageSize = 100;
        int offset = 0;
        int total = pageSize;
        do {
            try {
                Folder folder = yandexService.getFolder(path, pageSize, offset);
                if (folder != null) {
                    if (folder.get_embedded() != null) {
                        yandexItems.addAll(folder.get_embedded().getItems());
                        total = folder.get_embedded().getItems().size();
                    }
                }
                offset += pageSize;
            } catch (Exception ex) {
                // The cast to AuthException throws ClassCastException for any other failure, and
                // the inner catch takes that exception, so only auth failures lead to a token
                // refresh.
                try {
                    AuthException authException = (AuthException) ex;

                    TokenRefresher tokenRefresher = new TokenRefresher(sourceInfo, yandexService, null);
                    tokenRefresher.run();
                    while (!tokenRefresher.isFinished()) ;
                    // After the refresh the listing restarts from offset 0, dropping any items
                    // from pages read before the failure.
                    yandexItems.clear();
                    offset = 0;
                    total = pageSize;
                    do {
                        Folder folder = yandexService.getFolder(path, pageSize, offset);
                        if (folder != null) {
                            if (folder.get_embedded() != null) {
                                yandexItems.addAll(folder.get_embedded().getItems());
                                total = folder.get_embedded().getItems().size();
                            }
                        }
                        offset += pageSize;
                    } while (total >= pageSize);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                // Leaves the outer loop after the retry or after a failed cast, so the listing is
                // attempted at most twice.
                break;
            }
        } while (total >= pageSize);
        return yandexItems;
    }

    /**
     * Get root folder id of current loggedin user's Google Drive.
     *
     * @param googleDriveService {@link GoogleDriveService}
     * @return Root folder id.
     */
    private String getRootFolderId(GoogleDriveService googleDriveService) {
        // Stays null when the listing returns no files, and is set to "" when the retry after a
        // refresh also fails.
        String rootFolderId = null;
        FileList googleDriveItems;
        try {
            googleDriveItems = googleDriveService.listFiles();
            if (googleDriveItems != null) {
                if (googleDriveItems.getFiles() != null) {
                    if (googleDriveItems.getFiles().size() > 0) {
                        // The id is the first parent of the first file that listFiles returns,
                        // read from a separate getFile call for that file.
                        mree.cloud.music.player.common.model.google.File firstItem = googleDriveItems.getFiles().get(0);
                        mree.cloud.music.player.common.model.google.File firstFile =
                                googleDriveService.getFile(firstItem.getId());
                        rootFolderId = firstFile.getParents().get(0);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(logTag, "" + ex.getMessage());
            //Check for unauthorized message.
            try {
                //Check if its unauthorized message.
                AuthException authException = (AuthException) ex;

                // Uses the same cast test as the other helpers: only an AuthException gets past it
                // to the refresh and a single retry of the same lookup.
                TokenRefresher tokenRefresher = new TokenRefresher(sourceInfo, googleDriveService, null);
                tokenRefresher.run();
                while (!tokenRefresher.isFinished()) ;
                googleDriveItems = googleDriveService.listFiles();
                if (googleDriveItems != null) {
                    if (googleDriveItems.getFiles() != null) {
                        if (googleDriveItems.getFiles().size() > 0) {
                            mree.cloud.music.player.common.model.google.File firstItem = googleDriveItems.getFiles().get(0);
                            mree.cloud.music.player.common.model.google.File firstFile =
                                    googleDriveService.getFile(firstItem.getId());
                            rootFolderId = firstFile.getParents().get(0);
                        }
                    }
                }
            } catch (Exception ex1) {
                Log.e(logTag, "" + ex1.getMessage());
                rootFolderId = "";
            }
        }
        return rootFolderId;
    }

    /**
     * Collects every child of parentId, following nextPageToken until it is empty. On an
     * AuthException it refreshes the token, clears what was gathered and lists again from the
     * first page. Any other failure, or a failed retry, returns whatever was gathered before it,
     * which may be nothing.
     */
    public List<mree.cloud.music.player.common.model.google.File> listGoogleFiles(String parentId,
            GoogleDriveService googleDriveService) {
        List<mree.cloud.music.player.common.model.google.File> result =
                new ArrayList<mree.cloud.music.player.common.model.google.File>();
        FileList fileList;
        try {
            fileList = googleDriveService.listChildren(parentId);

            if (fileList != null) {
                if (fileList.getFiles() != null) {
                    result.addAll(fileList.getFiles());
                    //Get next page if any.
                    while (!TextUtils.isEmpty(fileList.getNextPageToken())) {
                        fileList = googleDriveService.listChildrenPage(parentId, fileList.getNextPageToken());
                        if (fileList.getFiles() != null) {
                            result.addAll(fileList.getFiles());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "" + e.getMessage());
            try {
                //Perform token refresh.
                AuthException authException = (AuthException) e;

                TokenRefresher tokenRefresher = new TokenRefresher(sourceInfo, googleDriveService, null);
                tokenRefresher.run();
                while (!tokenRefresher.isFinished()) ;
                result.clear();
                //Retry again.
                fileList = googleDriveService.listChildren(parentId);
                if (fileList != null) {
                    if (fileList.getFiles() != null) {
                        result.addAll(fileList.getFiles());
                        //Get next page if any.
                        while (!TextUtils.isEmpty(fileList.getNextPageToken())) {
                            fileList = googleDriveService.listChildrenPage(parentId, fileList.getNextPageToken());
                            if (fileList.getFiles() != null) {
                                result.addAll(fileList.getFiles());
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                Log.e(logTag, "" + e1.getMessage());
            }

        }
        return result;
    }

    /**
     * Fetches the item at path together with its children. It returns null when the failure is not
     * an AuthException, or when the retry after a refresh also fails.
     */
    private Item getOneDriveItem(String path, OneDriveService oneDriveService) {
        Item oneDriveItem = null;
        try {
            oneDriveItem = oneDriveService.getItem(path);
        } catch (Exception e) {
            try {
                AuthException authException = (AuthException) e;

                TokenRefresher tokenRefresher = new TokenRefresher(sourceInfo, oneDriveService, "");
                tokenRefresher.run();
                while (!tokenRefresher.isFinished()) ;
                oneDriveItem = oneDriveService.getItem(path);

            } catch (Exception ex) {
                oneDriveItem = null;
            }
        }
        return oneDriveItem;
    }

    /**
     * Pages through the Box entries of the folder named by path, which callers fill with a folder
     * id, and stops after a page shorter than pageSize. With pageSize 100 and 230 entries,
     * requests at offsets 0, 100 and 200 return 100, 100 and 30 entries.
     */
    private List<mree.cloud.music.player.common.model.box.Entry> listBoxEntries(String path, BoxService boxService,
            int pageSize) {
        List<mree.cloud.music.player.common.model.box.Entry> result =
                new ArrayList<mree.cloud.music.player.common.model.box.Entry>();
        int offset = 0;
        int total = pageSize;
        do {
            try {
                FolderItems folderItems = boxService.getFolderItems(path, pageSize, offset);
                result.addAll(folderItems.getEntries());
                offset += pageSize;
                total = folderItems.getEntries().size();
            } catch (Exception e) {
                Log.e(logTag, "" + e.getMessage());
                try {
                    AuthException authException = (AuthException) e;

                    TokenRefresher tokenRefresher = new TokenRefresher(sourceInfo.getId(), boxService, "");
                    tokenRefresher.run();
                    while (!tokenRefresher.isFinished()) ;
                    // Entries read before the failure are dropped, as paging restarts from 0.
                    result.clear();
                    offset = 0;
                    total = pageSize;
                    do {
                        FolderItems folderItems = boxService.getFolderItems(path, pageSize, offset);
                        result.addAll(folderItems.getEntries());
                        offset += pageSize;
                        total = folderItems.getEntries().size();
                    } while (total >= pageSize);
                } catch (Exception e1) {
                    Log.e(logTag, "" + e1.getMessage());
                }
                // Ends the outer loop after at most one retry. A failure that is not an
                // AuthException keeps the entries read before it.
                break;
            }
        } while (total >= pageSize);
        return result;
    }

    /**
     * Reads a Dropbox folder with cursor paging: listFolder for the first page, then
     * listFolderContinue with the cursor from the previous result while has_more is true. An
     * AuthException leads to a token refresh and a full restart without a cursor. Other failures
     * return the entries gathered before them.
     */
    private List<Entry> listDropboxEntries(String path, DropboxService dropboxService) {
        List<Entry> result = new ArrayList<Entry>();
        ListFolder listResult;
        String dbxCursor = null;
        boolean hasMore = true;
        while (hasMore) {
            try {
                if (dbxCursor == null) {
                    listResult = dropboxService.listFolder(path, false);
                } else {
                    listResult = dropboxService.listFolderContinue(dbxCursor);
                }

                result.addAll(listResult.getEntries());
                hasMore = listResult.isHas_more();
                if (listResult.isHas_more()) {
                    dbxCursor = listResult.getCursor();
                } else {
                    dbxCursor = null;
                }
            } catch (Exception ex) {
                Log.e(logTag, "" + ex.getMessage());
                try {
                    //Check if its unauthorized message
                    AuthException authException = (AuthException) ex;

                    //Perform token refresh.
                    TokenRefresher tokenRefresher = new TokenRefresher(sourceInfo.getId(), dropboxService, "");
                    tokenRefresher.run();
                    while (!tokenRefresher.isFinished()) ;
                    result.clear();
                    //Retry again.
                    dbxCursor = null;
                    // With the cursor cleared, the retry starts again with listFolder from the
                    // first page.
                    hasMore = true;
                    while (hasMore) {
                        if (dbxCursor == null) {
                            listResult = dropboxService.listFolder(path, false);
                        } else {
                            listResult = dropboxService.listFolderContinue(dbxCursor);
                        }

                        result.addAll(listResult.getEntries());
                        hasMore = listResult.isHas_more();
                        if (listResult.isHas_more()) {
                            dbxCursor = listResult.getCursor();
                        } else {
                            dbxCursor = null;
                        }
                    }
                } catch (Exception exception) {
                    Log.e(logTag, "" + exception.getMessage());
                }
                break;
            }
        }
        return result;
    }

    /**
     * Builds the scan action's button from the menu item's action view, with a chevron icon in the
     * theme's title color. The button's own listener opens the scan dialog, and
     * onOptionsItemSelected opens it for the same item id as well.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MaterialMenuInflater.with(getContext())
                .setDefaultColor(ThemeUtils.getThemeColor(android.support.design.R.attr.titleTextColor))
                .inflate(R.menu.scan_menu, menu);
        MenuItem item = menu.findItem(R.id.action_scan);
        Drawable startIcon = IconUtils.createIcon(MaterialDrawableBuilder.IconValue.CHEVRON_RIGHT,
                ThemeUtils.getThemeColor(android.support.design.R.attr.titleTextColor), true);
        Button menuButton = (Button) item.getActionView().findViewById(R.id.btnNext);
        // Only the end-side drawable is set; the null arguments leave the other sides without an
        // icon.
        menuButton.setCompoundDrawables(null, null, startIcon, null);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScanDialog();
            }
        });
    }

    /**
     * Splits the checked nodes into two lists. All of them are saved as scan folders, while scans
     * start only for those with no checked ancestor. The confirm button does this work; Cancel
     * does nothing.
     */
    private void showScanDialog() {
        final List<TreeNode> selected = treeView.getSelected();
        final List<FolderInfo> folders = new ArrayList<>();
        // Keep only the selected nodes that have no selected ancestor
        List<TreeNode> topSelected = new ArrayList<>();
        // A node is kept unless one of its ancestors is already in topSelected. For checked
        // "/Music", "/Music/Rock" and "/Videos", visited in that order, "/Music/Rock" is dropped
        // because "/Music" was kept before it.
        for (TreeNode node : selected) {
            TreeNode parent = node.getParent();
            // A node without a parent replaces everything gathered so far and ends the loop, so it
            // alone is scanned.
            if (parent == null) {
                topSelected.clear();
                topSelected.add(node);
                break;
            } else {
                boolean contains = false;
                while (parent != null) {
                    if (topSelected.contains(parent)) {
                        contains = true;
                        break;
                    }
                    parent = parent.getParent();
                }
                if (!contains) {
                    topSelected.add(node);
                }
            }
        }
        for (TreeNode topNode : topSelected) {
            // Nodes with a null value, such as the loading placeholder, contribute no folder.
            if (topNode.getValue() != null) {
                folders.add((FolderInfo) topNode.getValue());
            }
        }

        // Both counts are written at error level.
        Log.e(logTag, "Selected node count: " + selected.size());
        Log.e(logTag, "Selected folder count: " + folders.size());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("SCAN");
        // The count shown covers every checked node, nested ones included.
        builder.setMessage(selected.size() + " folder choosed.\nDo you want to start scanning.");
        builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The source is passed to AccountSetActivity.setSource with false before any
                // folder is saved.
                AccountSetActivity.setSource(sourceInfo, false);
                //Save the checked folders.
                List<FolderInfo> scanFolders = new ArrayList<>();
                // The saved list holds every checked node's FolderInfo, so the next onCreateView
                // can check them again through getScanFolders.
                for (TreeNode checkedFolderNode : selected) {
                    scanFolders.add((FolderInfo) checkedFolderNode.getValue());
                }
                CmpDeviceService.getDatabase().saveScanFolders(sourceInfo.getId(), scanFolders);

                // One task per top-level folder. LOCAL, SPOTIFY and any other type get no task, so
                // for them nothing is submitted and the scan status is left unchanged.
                for (FolderInfo scanFolder : folders) {
                    ScanTask scanTask;
                    switch (sourceInfo.getType()) {
                        case LOCAL:
                            scanTask = null;
                            break;
                        case ONEDRIVE:
                            scanTask = new OneDriveScanTask(getContext(), sourceInfo, scanFolder);
                            break;
                        case DROPBOX:
                            scanTask = new DropboxScanTask(getContext(), sourceInfo, scanFolder);
                            break;
                        case GOOGLE_DRIVE:
                            scanTask = new GoogleDriveScanTask(getContext(), sourceInfo, scanFolder);
                            break;
                        case YANDEX_DISK:
                            scanTask = new YandexScanTask(getContext(), sourceInfo, scanFolder);
                            break;
                        case BOX:
                            scanTask = new BoxScanTask(getContext(), sourceInfo, scanFolder);
                            break;
                        case SPOTIFY:
                            scanTask = null;
                            break;
                        default:
                            scanTask = null;
                            break;
                    }
                    // For each submitted task, the source is marked STARTED and ScanActivity's
                    // finish handler is notified.
                    if (scanTask != null) {
                        CmpDeviceService.submitScanTask(scanTask);
                        SourceRepository.updateScanStatus(sourceInfo.getId(), ScanStatus.STARTED);
                        sendScanMessage();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    /**
     * Sends an empty message with what code 12, and does nothing when ScanActivity has no finish
     * handler.
     */
    private void sendScanMessage() {
        if (ScanActivity.getFinishHandler() != null) {
            ScanActivity.getFinishHandler().sendEmptyMessage(12);
        }
    }

    /**
     * Reports every item as handled by returning true; only the scan item opens the dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_scan: {
                showScanDialog();
                break;
            }
            default:
                break;

        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Drops the listener reference when the fragment detaches from its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Declares no callbacks.
     */
    public interface Listener {
    }
}
