/*
 * Screen for backing up and restoring favorites and history through Google Drive. onStart calls
 * signIn, which builds the Drive clients from an existing account that already holds the Drive
 * file scope; otherwise it launches the sign-in intent, and onActivityResult builds the clients on
 * request code 0. The backup and restore buttons call BackupPresenter only when
 * driveResourceClient is set and at least one switch is on. The presenter reaches Drive through
 * the DriveView getters, and getDriveIdTask opens a file picker whose result, on request code 1,
 * completes openFileTask. Success callbacks hide the progress bar, show a toast and finish the
 * activity.
 */
package com.drateza.comic.ui.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.drateza.comic.ComicApplication;
import com.drateza.comic.presenter.BackupPresenter;
import com.drateza.comic.presenter.BasePresenter;
import com.drateza.comic.ui.view.DriveView;
import com.drateza.comic.util.AppSettings;
import com.drateza.manga.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.OpenFileActivityOptions;

import java.util.HashSet;
import java.util.Set;

public class BackupActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DriveView {

    @BindView(R.id.restoring) Button              restoring;
    @BindView(R.id.display_name) TextView         displayName;
    @BindView(R.id.provider) TextView             provider;
    @BindView(R.id.icon) ImageView                avatar;
    @BindView(R.id.backup) View                   backup;
    @BindView(R.id.history) SwitchCompat          historySwitch;
    @BindView(R.id.favorite) SwitchCompat         favoriteSwitch;
    @BindView(R.id.fab) FloatingActionButton      fab;
    @BindView(R.id.progress) ProgressBar          progress;
    BackupPresenter backupPresenter;
    /**
     * driveClient and driveResourceClient stay null until initDriveClients runs and go back to
     * null after sign-out completes. onClick treats a null driveResourceClient as "Drive have not
     * initialized."
     */
    private com.google.android.gms.drive.DriveClient driveClient;
    private DriveResourceClient driveResourceClient;
    private TaskCompletionSource<DriveId> openFileTask;

    /**
     * Starts the file picker and returns a task that onActivityResult completes with request code
     * 1, with the picked DriveId or an error. Each call replaces openFileTask, so only the latest
     * request can be completed.
     */
    private Task<DriveId> openFile(OpenFileActivityOptions openFileRequest) {
        openFileTask = new TaskCompletionSource<>();
        getDriveClient()
                .newOpenFileActivityIntentSender(openFileRequest)
                .continueWith(new com.google.android.gms.tasks.Continuation() {
                    public Void launchIntentSender(@NonNull Task<IntentSender> task) throws Exception {
                        startIntentSenderForResult(task.getResult(), 1, null, 0, 0, 0);
                        return null;
                    }

                    @Override
                    public Object then(@NonNull Task task) throws Exception {
                        return launchIntentSender(task);
                    }
                });
        return openFileTask.getTask();
    }

    private void initDriveClients(GoogleSignInAccount signInAccount) {
        // Both clients are built from the same account with the application context, so they stay
        // usable if this activity is recreated.
        driveClient = com.google.android.gms.drive.Drive.getDriveClient(getApplicationContext(), signInAccount);
        driveResourceClient = com.google.android.gms.drive.Drive.getDriveResourceClient(getApplicationContext(), signInAccount);
    }

    /**
     * After sign-out completes, the view returns to the add-account state and both clients are
     * cleared, so backup and restore fall back to the not-initialized message.
     */
    private void signOut() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();

        // Build a sign-in client with the options specified by gso and sign out of it.
        com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso)
                .signOut()
                .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateAccountView(null);
                        driveClient = null;
                        driveResourceClient = null;
                    }
                });
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_backup;
    }

    @Override protected BasePresenter createPresenter() {
        backupPresenter = new BackupPresenter();
        backupPresenter.attachView(this);
        return backupPresenter;
    }

    @Override public ComicApplication getComicApplication() {
        return ComicApplication.instance;
    }

    @Override protected void initViews() {
        super.initViews();
        fab.setOnClickListener(this);
        restoring.setOnClickListener(this);
        avatar.setOnClickListener(this);
        backup.setOnClickListener(this);
        favoriteSwitch.setOnCheckedChangeListener(this);
        // The favorite listener is attached before setChecked, so restoring its state fires
        // onCheckedChanged and writes the same stored value back. The history listener is attached
        // after its setChecked, so restoring that switch writes nothing.
        favoriteSwitch.setChecked(AppSettings.getInstance(this).isFavoriteBackup());
        historySwitch.setChecked(AppSettings.getInstance(this).isHistoryBackup());
        historySwitch.setOnCheckedChangeListener(this);
        updateAccountView(com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this));
    }

    /**
     * A null account shows the add icon and label and hides both the email line and the fab, which
     * is the sign-out button. For a real account, Glide shows ic_account_google while the photo
     * loads and if it fails.
     */
    void updateAccountView(final GoogleSignInAccount account) {
        if (account != null) {
            displayName.setText(account.getDisplayName());
            provider.setText(account.getEmail());
            provider.setVisibility(View.VISIBLE);
            Glide.with(getApplication())
                    .load(account.getPhotoUrl())
                    .centerCrop()
                    .placeholder(R.drawable.ic_account_google)
                    .error(R.drawable.ic_account_google)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(avatar);

            fab.setVisibility(View.VISIBLE);
        } else {
            avatar.setImageResource(R.drawable.ic_add);
            displayName.setText(R.string.add_account);
            provider.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        }
    }

    protected void signIn(){
        // The set holds only the Drive file scope, and an existing account is reused only if its
        // granted scopes include it.
        final Set requiredScopes = new HashSet<>(2);
        requiredScopes.add(com.google.android.gms.drive.Drive.SCOPE_FILE);

        GoogleSignInAccount signInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this);
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            initDriveClients(signInAccount);
        } else {
            // This path is taken when there is no stored account or when the stored account lacks
            // the Drive file scope; the new request adds that scope.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(com.google.android.gms.drive.Drive.SCOPE_FILE)
                    .build();

            // The result of the sign-in Intent is handled in onActivityResult.
            startActivityForResult(com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), 0);
        }
    }

    /**
     * signIn runs on every onStart, so coming back to this screen checks the account again and
     * rebuilds the clients when the scope is present.
     */
    @Override protected void onStart() {
        super.onStart();
        signIn();
    }

    /**
     * Picks the setting by the switch's view id and stores the new checked state, so each choice
     * persists between visits.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.favorite:
                AppSettings.getInstance(this).setFavoriteBackup(isChecked);
                break;
            case R.id.history:
                AppSettings.getInstance(this).setHistoryBackup(isChecked);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Any sign-in outcome other than a successful account task logs the failure and
            // finishes the activity, because the screen needs Drive access to be useful.
            case 0:
                // Called after user is signed in.
                if (resultCode == RESULT_OK) {
                    // User successfully signed in
                    Task<GoogleSignInAccount> getAccountTask = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(intent);
                    if (getAccountTask.isSuccessful()) {
                        GoogleSignInAccount account = getAccountTask.getResult();
                        initDriveClients(account);
                        updateAccountView(account);
                    } else {
                        Log.e("BaseDriveActivity", "Sign-in failed.");
                        finish();
                    }
                } else {
                    // User failed to sign in
                    Log.e("BaseDriveActivity", "Sign-in failed.");
                    finish();
                    return;
                }
                break;
            case 1:
                // Called after user has selected a contents resource.
                if (resultCode == RESULT_OK) {
                    // The picked file's DriveId comes back under the "response_drive_id" extra and
                    // completes the task returned earlier by openFile.
                    DriveId mDriveId = intent.getParcelableExtra("response_drive_id");
                    openFileTask.setResult(mDriveId);
                } else {
                    openFileTask.setException(new RuntimeException("Unable to open file"));
                }
                break;
            // Request code 2 reports backup success or failure through the same callbacks the
            // presenter uses, and closes the screen in both cases.
            case 2:
                if (resultCode == RESULT_OK) {
                    onBackupSuccess(null);
                    finish();
                } else {
                    showSaveError(new Throwable());
                    finish();
                }

                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Called when a restore completes: hides the progress bar, shows the restore-success toast and
     * closes the screen.
     */
    @Override public void connectDrive() {
        progress.setVisibility(View.GONE);
        showToast(getString(R.string.restoring_data_success));
        finish();
    }

    /**
     * Both switch states are read before the switch on the view id, and at most one toast message
     * is collected and shown at the end.
     */
    @Override public void onClick(View v) {
        boolean needBackupFavorite = favoriteSwitch.isChecked();
        boolean needBackupHistory = historySwitch.isChecked();
        String message = null;

        switch (v.getId()) {
            case R.id.fab:
                signOut();
                break;
            case R.id.backup:
                if (driveResourceClient != null) {
                    // With both switches off, nothing is sent to the presenter and only the
                    // nothing-to-back-up toast appears.
                    if (needBackupFavorite || needBackupHistory) {
                        //需要备份
                        progress.setVisibility(View.VISIBLE);
                        backupPresenter.backupToDrive(this, needBackupFavorite, needBackupHistory);
                    } else {
                        message = getString(R.string.nothing_need_backup);
                    }
                } else {
                    message = "Drive have not initialized.";
                }
                break;
            case R.id.icon:
                //选择账号
                GoogleSignInAccount signInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this);
                if (signInAccount == null) {
                    signIn();
                }
                break;
            case R.id.restoring:
                //开始恢复数据
                if (driveResourceClient != null) {
                    if (needBackupFavorite || needBackupHistory) {
                        //需要恢复
                        progress.setVisibility(View.VISIBLE);
                        backupPresenter.restoreFromPicker(this, needBackupFavorite, needBackupHistory);
                    } else {
                        message = "Nothing need to restore";
                    }
                } else {
                    message = "Drive have not initialized.";
                }
                break;
        }

        if (message != null) {
            showToast(message);
        }
    }

    /**
     * The picker only lists plain-text files. The returned task completes once onActivityResult
     * receives request code 1.
     */
    @Override public Task<DriveId> getDriveIdTask() {
        return openFile(new OpenFileActivityOptions.Builder()
                .setSelectionFilter(com.google.android.gms.drive.query.Filters
                        .eq(com.google.android.gms.drive.query.SearchableField.MIME_TYPE, "text/plain"))
                .setActivityTitle("Select File")
                .build()
        );
    }

    @Override public com.google.android.gms.drive.DriveClient getDriveClient() {
        return driveClient;
    }

    @Override public DriveResourceClient getDriveResourceClient() {
        return driveResourceClient;
    }

    /**
     * The DriveFile argument is not read, so onActivityResult can pass null.
     */
    public void onBackupSuccess(com.google.android.gms.drive.DriveFile result) {
        progress.setVisibility(View.GONE);
        showToast(getString(R.string.backup_success));
        finish();
    }

    /**
     * Unlike the success paths, the error callbacks keep the activity open so the user can retry.
     */
    @Override public void showSaveError(Throwable throwable) {
        progress.setVisibility(View.GONE);
        showToast(getString(R.string.backup_failed));
    }

    @Override public void showError(Throwable throwable) {
        progress.setVisibility(View.GONE);
        showToast(getString(R.string.restoring_failed));
    }
}
