/*
 * Shows the authenticated accounts in a grid that an AccountsLoadTask fills one entry at a time;
 * the task runs on DetailFragment's executor and posts each SourceInfo to a main-thread handler.
 * onCreate builds the handler, onCreateView creates the adapter and starts the task, and
 * onActivityCreated fetches the input method manager, and the menu and item-click code depend on
 * that order. A search box opened from the menu filters the grid once three characters are typed.
 * Tapping an account opens either its detail view or, in select mode, its root folder, and each
 * screen change sends a new title to MainActivity.titleHandler.
 */
package mree.cloud.music.player.app.act.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.android.gms.ads.AdView;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mree.cloud.music.player.app.act.MainActivity;
import mree.cloud.music.player.app.act.adapter.AccountAdapter;
import mree.cloud.music.player.app.ads.admob.banner.AdBannerLoader;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.task.AccountsLoadTask;
import mree.cloud.music.player.app.util.Constants;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.ref.FragmentType;
import mree.cloud.music.player.common.ref.auth.SourceState;
import mree.play.from.cloudist.app.R;

public class AccountsFragment extends Fragment {

    /**
     * Declares no methods; the callback field is only set to null in onDetach.
     */
    public interface AccountsCallback {
    }

    private static final String TAG = AccountsFragment.class.getSimpleName();
    private static final String ARG_SELECT_MODE = "param1";
    private ArrayList<SourceInfo> accounts;
    private GridView accountGrid;
    private EditText searchBox;
    private AccountAdapter accountAdapter;
    private View rootView;
    /**
     * Boxed flag read from the arguments; it stays null when the fragment has no arguments.
     */
    private Boolean selectMode;
    private InputMethodManager inputMethodManager;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends to
     * it.
     */
    private Handler handler;
    private AccountsCallback callback;

    public AccountsFragment() {
    }

    /**
     * The flag is stored under ARG_SELECT_MODE and read back in onCreate. It is also passed to the
     * source query.
     */
    public static AccountsFragment newInstance(Boolean selectMode) {
        AccountsFragment fragment = new AccountsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SELECT_MODE, selectMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        if (getArguments() != null) {
            selectMode = getArguments().getBoolean(ARG_SELECT_MODE);
        }
        // Receives the accounts loaded in the background one by one
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message carries one SourceInfo under the key AUDIO_INFO. The adapter
                // already exists by then, because loadAccounts creates it before it submits the
                // task.
                SourceInfo source = (SourceInfo) msg.getData().getSerializable("AUDIO_INFO");
                accountAdapter.addSource(source);
                accountAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onAttach (Context context){
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmant_account, container, false);
        if (rootView != null) {
            accountGrid = (GridView) rootView.findViewById(R.id.accountList);
        }
        ViewHelper.applyStyle(rootView);
        searchBox = (EditText) rootView.findViewById(R.id.filterView);
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter from three characters on, otherwise show all accounts again
                if (s.toString().length() >= 3) {
                    accountAdapter.getFilter().filter(s.toString());
                } else {
                    accountAdapter.clear();
                    accountAdapter.addAll(accountAdapter.getSources());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchBox.addTextChangedListener(textWatcher);
        accountGrid.requestFocus();
        // A failure while loading is printed, and the view is still returned with an empty grid.
        try {
            loadAccounts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdView adView = (AdView) rootView.findViewById(R.id.adView);
        AdBannerLoader.load(getContext(), adView, getString(R.string.banner_ad_id));
        sendTitle("Accounts");
        return rootView;
    }

    /**
     * Hands the title to the activity as a message; an empty or null title falls back to
     * "Accounts".
     */
    private void sendTitle(String title) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title))
            bundle.putString("TITLE", title);
        else
            bundle.putString("TITLE", "Accounts");
        msg.setData(bundle);
        MainActivity.titleHandler.sendMessage(msg);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MaterialMenuInflater
                .with(getContext())
                .setDefaultColor(ThemeUtils.getThemeColor(R.attr.titleTextDarkColor))
                .inflate(R.menu.search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toggles the search box. Hiding it clears the text first, which fires the text
            // watcher with length 0 and restores the full account list.
            case R.id.action_help: {
                if (searchBox != null) {
                    switch (searchBox.getVisibility()) {
                        case View.VISIBLE:
                            searchBox.setText("");
                            searchBox.setVisibility(View.GONE);
                            // inputMethodManager is set in onActivityCreated, so this path needs
                            // the activity to have been created.
                            inputMethodManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
                            break;
                        case View.GONE:
                            searchBox.setVisibility(View.VISIBLE);
                            searchBox.requestFocus();
                            inputMethodManager.showSoftInput(searchBox, 0);
                            break;
                    }
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadAccounts() {
        accounts = new ArrayList<SourceInfo>();
        // This local list of repository rows shadows the accounts field, which only receives an
        // empty list here; selectMode goes to the query as given.
        ArrayList<HashMap<String, String>> accounts = SourceRepository.getSources(SourceState.AUTH, selectMode);
        accountAdapter = new AccountAdapter(getContext(), R.layout.layout_album_grid);
        accountGrid.setAdapter(accountAdapter);
        accountGrid.setOnItemClickListener(createItemClickListener());
        // The task is submitted after the adapter is attached, so every result posted to the
        // handler finds an adapter.
        DetailFragment.getExecutor().submit(new AccountsLoadTask(handler, accounts));
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SourceInfo info = accountAdapter.getItem(position);
                // In browse mode, opens a DetailFragment keyed by the ACCOUNT fragment type code
                // and the account id.
                if (selectMode == false) {
                    Map<String, String> params = new HashMap<>();
                    params.put(Constants.KEY_FRAGMENT_TYPE, FragmentType.ACCOUNT.getCode().toString());
                    params.put(Constants.KEY_ACCOUNT_ID, info.getId());
                    DetailFragment detailFragment = DetailFragment.newInstance(params);
                    // Replaces the content frame and adds the change to the back stack under
                    // "Accounts", so Back returns to this grid.
                    MainActivity.getMainFragmentManager().beginTransaction()
                            .replace(R.id.flContent, detailFragment)
                            .addToBackStack("Accounts")
                            .commit();
                    sendTitle(info.getName());
                } else {
                    // The switch has only a default branch, so every source type opens a
                    // FolderFragment at the path "/".
                    switch (info.getType()) {
                        default:
                            FolderFragment folderFragment = FolderFragment.newInstance(info.getId(), "/");
                            MainActivity.getMainFragmentManager().beginTransaction()
                                    .replace(R.id.flContent, folderFragment)
                                    .addToBackStack("Accounts")
                                    .commit();
                            sendTitle(info.getName());
                    }
                }
                // Hides the keyboard after navigating, in both modes.
                inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        };
    }

}
