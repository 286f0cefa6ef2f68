/*
 * Builds and drives the add-account dialog, in which the user names an account, picks a source
 * type and chooses whether to scan after authorization. Construction inflates the layout, fills
 * the type spinner and wires the listeners. Then createDialog, or getBuilder plus setDialog, must
 * supply the AlertDialog before show does anything. Pressing add either saves a local source and
 * starts a LocalScanTask at once, or saves a cloud source and opens AuthActivity, possibly after
 * an interstitial ad whose close callback the constructor registered. The sourceInfo field carries
 * the saved source from the click handler to that callback.
 */
package mree.cloud.music.player.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mree.cloud.music.player.app.act.AuthActivity;
import mree.cloud.music.player.app.act.adapter.SourceTypeAdapter;
import mree.cloud.music.player.app.ads.admob.banner.AdBannerLoader;
import mree.cloud.music.player.app.database.SourceRepository;
import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.billing.PurchaseTokenStore;
import mree.cloud.music.player.app.task.scan.LocalScanTask;
import mree.cloud.music.player.app.util.Constants;
import mree.cloud.music.player.app.util.ThemeUtils;
import mree.cloud.music.player.app.util.ViewHelper;
import mree.cloud.music.player.common.model.SourceInfo;
import mree.cloud.music.player.common.ref.ScanStatus;
import mree.cloud.music.player.common.ref.SourceType;
import mree.cloud.music.player.common.ref.auth.SourceState;
import mree.play.from.cloudist.app.R;

public class AddAccountDialog {
    private static final String TAG = AddAccountDialog.class.getSimpleName();
    private AlertDialog.Builder builder;
    private Context context;
    private AlertDialog dialog;

    private EditText accountNameView;
    private Spinner accountTypeSpinner;
    private CheckBox scanCheckBox;
    private Button addButton;
    private TextView messageView;

    /**
     * Assigned by the add button handler before any ad or auth launch. The interstitial close
     * callback and launchAuthActivity both read it, so it has to be set before either one runs.
     */
    private SourceInfo sourceInfo;

    /**
     * Read only by the show listener attached in createDialog; the one-argument constructor leaves
     * it false.
     */
    private boolean tutorialEnabled;

    /**
     * Each step view is kept so that its own click handler can dismiss it before opening the next
     * step.
     */
    private TapTargetView step1;
    private TapTargetView step2;
    private TapTargetView step3;
    private TapTargetView step4;

    /**
     * Registers an interstitial close callback that records the name and type in
     * PurchaseTokenStore, opens authorization, then requests another interstitial for next time. A
     * load also starts here so an ad may be ready by the time add is pressed.
     */
    public AddAccountDialog(Context context) {
        this.context = context;
        AdBannerLoader.setInterstitialListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                PurchaseTokenStore.put(AddAccountDialog.this.sourceInfo.getName(), AddAccountDialog.this.sourceInfo.getType());
                AddAccountDialog.this.launchAuthActivity();
                AdBannerLoader.loadInterstitial();
            }
        });
        AdBannerLoader.loadInterstitial();
        setupViews();
    }

    /**
     * Same as the one-argument constructor, but it also records whether the tutorial runs when the
     * dialog is shown.
     */
    public AddAccountDialog(Context context, boolean tutorialEnabled) {
        this.context = context;
        this.tutorialEnabled = tutorialEnabled;
        AdBannerLoader.setInterstitialListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                PurchaseTokenStore.put(AddAccountDialog.this.sourceInfo.getName(), AddAccountDialog.this.sourceInfo.getType());
                AddAccountDialog.this.launchAuthActivity();
                AdBannerLoader.loadInterstitial();
            }
        });
        AdBannerLoader.loadInterstitial();
        setupViews();
    }

    /**
     * Hands the saved source and the current scan checkbox state to AuthActivity as extras.
     */
    private void launchAuthActivity() {
        Intent autoIntent = new Intent(this.context, AuthActivity.class);

        autoIntent.putExtra(Constants.EXTRA_SOURCE, this.sourceInfo);
        autoIntent.putExtra(Constants.EXTRA_AUTO_SCAN, this.scanCheckBox.isChecked());
        // A new task is needed because context may not be an Activity.
        autoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(autoIntent);
    }

    private void setupViews() {
        // Inflated with no parent, so the root's layout params are not applied; setView makes the
        // dialog its container.
        View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_account_add, null);

        ViewHelper.applyStyle(view);

        // The builder gets a wrapper carrying the app theme, so the dialog frame follows the
        // chosen theme while the content was inflated from the plain context.
        Context themedContext = new ContextThemeWrapper(this.context, ThemeUtils.getThemeResId());
        this.builder = new AlertDialog.Builder(themedContext);
        this.builder.setView(view);
        this.accountNameView = (EditText) view.findViewById(R.id.accNameView);
        this.messageView = (TextView) view.findViewById(R.id.msgView);
        this.accountTypeSpinner = (Spinner) view.findViewById(R.id.accountType);
        this.scanCheckBox = (CheckBox) view.findViewById(R.id.cbScan);
        // Scanning after authorization is on by default.
        this.scanCheckBox.setChecked(true);
        this.addButton = (Button) view.findViewById(R.id.addAccountButton);

        List<SourceType> sourceTypes = new ArrayList<SourceType>();

        // Final so that the item-selected listener below reads the same adapter the spinner uses.
        final SourceTypeAdapter typeAdapter;
        // The local source is offered only while no local source has been added
        if ("0".equals(CmpDeviceService.getInstance().getLocalSourceId())) {
            sourceTypes.addAll(Arrays.asList(SourceType.values()));
            typeAdapter = new SourceTypeAdapter(this.context, R.layout.layout_account_type_spinner, sourceTypes);
            this.accountTypeSpinner.setAdapter(typeAdapter);
        } else {
            // Keeps the enum order of the other types and leaves out only LOCAL.
            for (SourceType item : SourceType.values()) {
                if (item != SourceType.LOCAL) {
                    sourceTypes.add(item);
                }
            }

            typeAdapter = new SourceTypeAdapter(this.context, R.layout.layout_account_type_spinner, sourceTypes);
            this.accountTypeSpinner.setAdapter(typeAdapter);
        }

        this.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    AddAccountDialog.this.messageView.setVisibility(View.GONE);
                    // Read once here. LOCAL skips all the name checks because its name is fixed to
                    // "Local".
                    SourceType sourceType = (SourceType) AddAccountDialog.this.accountTypeSpinner.getSelectedItem();
                    if (SourceType.LOCAL == sourceType) {
                        AddAccountDialog.this.sourceInfo = new SourceInfo();
                        AddAccountDialog.this.sourceInfo.setName("Local");
                        AddAccountDialog.this.sourceInfo.setType(sourceType);
                        AddAccountDialog.this.sourceInfo.setState(SourceState.NOT_AUTH);
                        AddAccountDialog.this.sourceInfo.setScannedSong(0L);
                        AddAccountDialog.this.sourceInfo.setScanStatus(ScanStatus.INITIAL);
                        if (AddAccountDialog.this.sourceInfo.getType() == SourceType.LOCAL) {
                            AddAccountDialog.this.sourceInfo.setState(SourceState.AUTH);
                            AddAccountDialog.this.sourceInfo.setName("Local");
                        }
                        // The local path needs no authorization. After the insert, the id is
                        // stored as the device's local source id, which setupViews compares with
                        // "0" to decide whether LOCAL is offered, and the scan then starts at
                        // once.
                        Long sourceId = SourceRepository.insert(AddAccountDialog.this.sourceInfo);
                        AddAccountDialog.this.sourceInfo.setId(sourceId.toString());
                        if (AddAccountDialog.this.dialog != null) {
                            AddAccountDialog.this.dialog.dismiss();
                        }
                        CmpDeviceService.getInstance().setLocalSourceId(AddAccountDialog.this.sourceInfo.getId());
                        new LocalScanTask(AddAccountDialog.this.context, AddAccountDialog.this.sourceInfo).start();
                    } else if (TextUtils.isEmpty(AddAccountDialog.this.accountNameView.getText())) {
                        AddAccountDialog.this.messageView.setVisibility(View.VISIBLE);
                        AddAccountDialog.this.messageView.setText(R.string.add_account_name_error);
                    } else if (AddAccountDialog.this.accountTypeSpinner.getSelectedItem() == null) {
                        AddAccountDialog.this.messageView.setVisibility(View.VISIBLE);
                        AddAccountDialog.this.messageView.setText(R.string.add_account_spinner_error);
                    } else if (AddAccountDialog.this.accountNameView.getText().toString().length() > 20) {
                        AddAccountDialog.this.messageView.setVisibility(View.VISIBLE);
                        AddAccountDialog.this.messageView.setText(R.string.pref_default_display_name);
                    } else {
                        AddAccountDialog.this.sourceInfo = new SourceInfo();
                        AddAccountDialog.this.sourceInfo.setName(AddAccountDialog.this.accountNameView.getText().toString());
                        AddAccountDialog.this.sourceInfo.setType(sourceType);
                        AddAccountDialog.this.sourceInfo.setState(SourceState.NOT_AUTH);
                        AddAccountDialog.this.sourceInfo.setScannedSong(0L);
                        AddAccountDialog.this.sourceInfo.setScanStatus(ScanStatus.INITIAL);
                        if (AddAccountDialog.this.sourceInfo.getType() == SourceType.LOCAL) {
                            AddAccountDialog.this.sourceInfo.setState(SourceState.AUTH);
                            AddAccountDialog.this.sourceInfo.setName("Local");
                        }
                        // A null or non-positive id is treated as a name already used for this
                        // type, and the dialog stays open showing that message.
                        Long sourceId = SourceRepository.insert(AddAccountDialog.this.sourceInfo);
                        if ((sourceId != null) && (sourceId > 0L)) {
                            if (AddAccountDialog.this.dialog != null) {
                                AddAccountDialog.this.dialog.dismiss();
                            }
                            // The id has to be set before either auth path, since the object
                            // passed to AuthActivity and read by the ad callback is this same
                            // sourceInfo.
                            AddAccountDialog.this.sourceInfo.setId(sourceId.toString());
                            // When an interstitial is ready, authorization starts after it is closed
                            if (AdBannerLoader.isInterstitialLoaded()) {
                                AdBannerLoader.showInterstitial();
                            } else {
                                // With no ad ready, this does directly what the interstitial close
                                // callback would do.
                                PurchaseTokenStore.put(AddAccountDialog.this.sourceInfo.getName(), AddAccountDialog.this.sourceInfo.getType());
                                AddAccountDialog.this.launchAuthActivity();
                            }
                        } else {
                            AddAccountDialog.this.messageView.setVisibility(View.VISIBLE);
                            AddAccountDialog.this.messageView.setText("There is already an account has same name for " + sourceType.getDesc() + "!");
                        }
                    }
                } catch (Exception e) {
                    AddAccountDialog.this.messageView.setVisibility(View.VISIBLE);
                    AddAccountDialog.this.messageView.setText("ERROR: " + e.getMessage());
                }
            }
        });

        this.accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Takes the adapter's item at this position, which is the same object
                // getSelectedItem returns in the add handler. Each selection first hides any
                // earlier message.
                SourceType sourceType = typeAdapter.getItem(position);
                AddAccountDialog.this.messageView.setVisibility(View.GONE);
                switch (sourceType) {
                    case GOOGLE_DRIVE:
                        AddAccountDialog.this.accountNameView.setVisibility(View.VISIBLE);

                        break;
                    case ONEDRIVE:
                        AddAccountDialog.this.accountNameView.setVisibility(View.VISIBLE);

                        break;
                    // Only LOCAL hides the name field, because its name is fixed.
                    case LOCAL:
                        AddAccountDialog.this.accountNameView.setVisibility(View.GONE);

                        break;
                    case DROPBOX:
                        AddAccountDialog.this.accountNameView.setVisibility(View.VISIBLE);

                        break;
                    // SPOTIFY keeps the name field and shows a notice in red in the message view.
                    case SPOTIFY:
                        AddAccountDialog.this.accountNameView.setVisibility(View.VISIBLE);
                        AddAccountDialog.this.messageView.setVisibility(View.VISIBLE);
                        AddAccountDialog.this.messageView.setText(AddAccountDialog.this.context.getText(R.string.add_spotify_msg));
                        AddAccountDialog.this.messageView.setTextColor(Color.RED);

                        break;
                    case BOX:
                        AddAccountDialog.this.accountNameView.setVisibility(View.VISIBLE);

                        break;
                    case YANDEX_DISK:
                        AddAccountDialog.this.accountNameView.setVisibility(View.VISIBLE);

                        break;
                    default:
                        break;
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The banner loads into the adView inside the inflated layout, using the banner id from
        // resources.
        AdBannerLoader.loadBanner(this.context, (AdView) view.findViewById(R.id.adView), this.context.getString(R.string.banner_ad_id));
    }

    /**
     * Must run before show. It is also where the tutorial hook is attached, so a dialog supplied
     * through setDialog never starts the tutorial.
     */
    public void createDialog() {
        this.dialog = this.builder.create();
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                if (AddAccountDialog.this.tutorialEnabled) {
                    AddAccountDialog.this.startTutorial();
                }
            }
        });
    }

    public AlertDialog.Builder getBuilder() {
        return this.builder;
    }

    /**
     * Lets a caller build its own dialog from getBuilder; show and the add handler's dismiss then
     * use that dialog.
     */
    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Does nothing until createDialog or setDialog has supplied a dialog.
     */
    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    /**
     * These getters expose the controls that buildTutorialSteps targets.
     */
    public CheckBox getScanCheckBox() {
        return scanCheckBox;
    }

    public EditText getAccountNameView() {
        return accountNameView;
    }

    public Spinner getAccountTypeSpinner() {
        return accountTypeSpinner;
    }

    public Button getAddButton() {
        return addButton;
    }

    // Shows the tutorial steps one after another, each opened when the previous one is dismissed
    private void startTutorial() {
        // The steps are rebuilt each time the dialog shows, and their list order 0 to 3 matches
        // the indexes read below.
        final List<TapTarget> steps = buildTutorialSteps();

        // Each step view is assigned before its listener can fire, so the handler can dismiss it.
        // Only a target click opens the next step.
        step1 = TapTargetView.showFor(dialog, steps.get(0), new TapTargetView.Listener() {
            public void onTargetClick(TapTargetView view) {
                AddAccountDialog.this.step1.dismiss(true);
                step2 = TapTargetView.showFor(AddAccountDialog.this.dialog, steps.get(1), new TapTargetView.Listener() {
                    public void onTargetClick(TapTargetView view) {
                        AddAccountDialog.this.step2.dismiss(true);
                        step3 = TapTargetView.showFor(AddAccountDialog.this.dialog, steps.get(2), new TapTargetView.Listener() {
                            public void onTargetClick(TapTargetView view) {
                                AddAccountDialog.this.step3.dismiss(true);
                                step4 = TapTargetView.showFor(AddAccountDialog.this.dialog, steps.get(3), new TapTargetView.Listener() {
                                    public void onTargetClick(TapTargetView view) {
                                        AddAccountDialog.this.step4.dismiss(true);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Targets the name field, type spinner, scan checkbox and add button in that order, and each
     * step's id equals its list position.
     */
    private List<TapTarget> buildTutorialSteps() {
        List<TapTarget> steps = new ArrayList<>();
        steps.add(buildTutorialStep(0, getAccountNameView(), "Give a name to account", ""));
        steps.add(buildTutorialStep(1, getAccountTypeSpinner(), "Choose cloud service", ""));
        steps.add(buildTutorialStep(2, getScanCheckBox(), "Do you start scanning immediately after you authorize account", ""));
        steps.add(buildTutorialStep(3, getAddButton(), "Now you can login your account", "Don't worry we are totally blind here"));
        return steps;
    }

    private TapTarget buildTutorialStep(int id, View target, String title, String description) {
        // Draws the outer circle at 0.7 alpha with a shadow, and colours the title and description
        // with the theme's titleTextDarkColor. Because the target is cancelable, a tap outside can
        // dismiss the step.
        return TapTarget.forView(target, title, description).outerCircleAlpha(0.7F).targetRadius(60).titleTextColorInt(ThemeUtils.resolveColor(this.context, R.attr.titleTextDarkColor)).descriptionTextColorInt(ThemeUtils.resolveColor(this.context, R.attr.titleTextDarkColor)).drawShadow(true).id(id).cancelable(true);
    }
}
