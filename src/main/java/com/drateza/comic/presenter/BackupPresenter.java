/*
 * Backs up favorites, histories and source histories to a Drive file as one JSON document, and
 * restores them from a file the user picks. A backup chains Drive tasks: it creates empty
 * contents, serializes the selected tables into them, then launches Drive's create-file screen. A
 * restore resolves the picked file id, opens the file, reads all its text and hands it to
 * restoreBackup, which inserts only rows whose comic id has no entry yet. All Drive clients come
 * from the attached DriveView, so attachView must have run first.
 */
package com.drateza.comic.presenter;

import android.app.Activity;
import android.content.IntentSender;
import android.support.annotation.NonNull;

import com.drateza.comic.dao.Favorite;
import com.drateza.comic.dao.History;
import com.drateza.comic.dao.SourceHistory;
import com.drateza.comic.data.FavoriteRepository;
import com.drateza.comic.data.HistoryRepository;
import com.drateza.comic.log.Logger;
import com.drateza.comic.model.Backup;
import com.drateza.comic.ui.view.DriveView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveContents;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BackupPresenter extends BasePresenter<DriveView> {
    /**
     * The two flags choose which tables are written. A table left out stays null in Backup, and
     * Gson skips null fields, so its key is absent from the file and a later restore finds nothing
     * to insert for it.
     */
    public void backupToDrive(Activity activity,
                              boolean backupFavorites,
                              boolean backupHistories) {
        view.getDriveResourceClient().createContents()
                .continueWithTask(new Continuation<DriveContents, Task<IntentSender>>() {
                    @Override
                    public Task<IntentSender> then(@NonNull Task<DriveContents> task) throws Exception {
                        List<Favorite> favorites = backupFavorites ? FavoriteRepository.getInstance().getAll() : null;

                        List<History> histories = null;
                        List<SourceHistory> sourceHistories = null;
                        if (backupHistories) {
                            histories = HistoryRepository.getInstance().getAllHistories();
                            sourceHistories = HistoryRepository.getInstance().getAllSourceHistories();
                        }

                        // Serializing the whole Backup at once gives a single JSON object holding
                        // up to three arrays.
                        Backup backup = new Backup(favorites, histories, sourceHistories);
                        Gson gson = new Gson();
                        String json = gson.toJson(backup);

                        // getResult throws if createContents failed; that fails the chained task,
                        // and the failure reaches the failure listener below.
                        DriveContents driveContents = task.getResult();
                        OutputStream stream = driveContents.getOutputStream();
                        Writer writer = null;
                        try {
                            // OutputStreamWriter uses the platform default charset, which is also
                            // what the InputStreamReader in restoreFromDrive uses when reading the
                            // file back.
                            writer = new OutputStreamWriter(stream);
                            writer.write(json);
                            writer.flush();

                            // Sets metadata for the new file: a fixed title, a plain-text MIME
                            // type and the starred flag.
                            com.google.android.gms.drive.MetadataChangeSet changeSet = new com.google.android.gms.drive.MetadataChangeSet.Builder()
                                    .setTitle("MangaMaster-Backup.json")
                                    .setMimeType("text/plain")
                                    .setStarred(true)
                                    .build();

                            // The filled contents and metadata are handed to Drive's create-file
                            // activity, so the file is created through that screen rather than
                            // directly.
                            com.google.android.gms.drive.CreateFileActivityOptions options = new com.google.android.gms.drive.CreateFileActivityOptions.Builder()
                                    .setInitialDriveContents(driveContents)
                                    .setInitialMetadata(changeSet)
                                    .build();
                            return view.getDriveClient().newCreateFileActivityIntentSender(options);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            if (writer != null) {
                                writer.close();
                            }
                        }
                    }
                })
                .addOnSuccessListener(activity, new OnSuccessListener<IntentSender>() {
                    @Override
                    public void onSuccess(IntentSender intentSender) {
                        try {
                            // The sender opens Drive's create-file screen, and its result comes
                            // back to the activity's onActivityResult with request code 2.
                            // Listeners bound to the activity are removed when it stops.
                            activity.startIntentSenderForResult(intentSender, 2, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            if (view != null) {
                                // A failure to launch the screen is reported as a save error, but
                                // only while a view is still attached.
                                view.showSaveError(e);
                            }
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (view != null) {
                            view.showSaveError(e);
                        }
                    }
                });
    }

    /**
     * The view handles the picking; this method waits for the chosen DriveId, restores from it,
     * and reports a failed pick through showError.
     */
    public void restoreFromPicker(Activity activity, boolean restoreFavorites, boolean restoreHistories) {
        view.getDriveIdTask()
                .addOnSuccessListener(activity, new OnSuccessListener<DriveId>() {
                    @Override
                    public void onSuccess(DriveId driveId) {
                        com.google.android.gms.drive.DriveFile file = driveId.asDriveFile();
                        restoreFromDrive(file, restoreFavorites, restoreHistories);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (view != null) {
                            view.showError(e);
                        }
                    }
                });
    }

    /**
     * Opens the file, gathers its whole text and restores it. The contents are then discarded
     * rather than committed, which releases them in both the success branch and the error branch.
     */
    private void restoreFromDrive(com.google.android.gms.drive.DriveFile file, boolean restoreFavorites, boolean restoreHistories) {
        // 268435456 is the Drive read-only open mode
        view.getDriveResourceClient().openFile(file, 268435456)
                .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                    @Override
                    public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                        DriveContents driveContents = task.getResult();
                        BufferedReader reader = null;
                        Task<Void> voidTask = null;
                        try {

                            reader = new BufferedReader(new InputStreamReader(driveContents.getInputStream()));
                            StringBuilder builder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Lines are rejoined with "\n" because readLine strips both \n and
                                // \r\n, so the file's newline style does not matter to Gson.
                                builder.append(line).append("\n");
                            }

                            // restoreBackup runs inside the Drive continuation, so every database
                            // lookup and insert is started before connectDrive is called.
                            restoreBackup(builder.toString(), restoreFavorites, restoreHistories);
                            if (view != null) {
                                voidTask = view.getDriveResourceClient().discardContents(driveContents);
                                view.connectDrive();
                            }
                        } catch (Exception ex) {
                            if (view != null) {
                                voidTask = view.getDriveResourceClient().discardContents(driveContents);
                                view.showError(ex);
                            }
                        } finally {
                            if (reader != null) {
                                reader.close();
                            }
                        }

                        return voidTask;
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (view != null) {
                            view.showError(e);
                        }
                    }
                });
    }

    /**
     * Each part is restored on its own. Favorites are restored only when restoreFavorites is set,
     * histories and source histories only when restoreHistories is set, and a part missing from
     * the file is skipped. An empty or whitespace-only file makes Gson return null, so nothing is
     * restored.
     */
    private void restoreBackup(String json, boolean restoreFavorites, boolean restoreHistories) {
        Gson gson = new Gson();
        Type type = new TypeToken<Backup>() {
        }.getType();
        Backup backup = gson.fromJson(json, type);
        if (backup != null) {
            List<Favorite> favorites = backup.favorites;
            if (restoreFavorites && favorites != null) {
                restoreFavorites(favorites);
            }

            if (restoreHistories) {
                if (backup.histories != null) {
                    restoreHistories(backup.histories);
                }
                if (backup.sourceHistories != null) {
                    restoreSourceHistories(backup.sourceHistories);
                }
            }
        }
    }

    private void restoreFavorites(List<Favorite> favorites) {
        List<Favorite> toInsertFavorites = new ArrayList<>();
        for (Favorite favorite : favorites) {
            // Clearing the id makes greenDAO treat the favorite as new, so the database assigns a
            // fresh key instead of reusing the one from the backup.
            favorite.setId(null);
            Favorite existing = FavoriteRepository.getInstance().findByComicId(favorite.getComicId());
            // Keeps only comics with no stored favorite: with backup comics 5 and 7 and comic 7
            // already stored, only 5 is inserted.
            if (existing == null) {
                toInsertFavorites.add(favorite);
            }
        }
        // The insert runs only because of this subscription; the action just logs the emitted
        // batch.
        FavoriteRepository.getInstance()
                .insertAll(toInsertFavorites)
                .subscribe(new rx.functions.Action1<Iterable<Favorite>>() {
                    @Override
                    public void call(Iterable<Favorite> favorites) {
                        Logger.debug("BackupPresenter", "subscribe call");
                    }
                });
    }

    /**
     * Follows the same steps as restoreFavorites for source histories. Ids are cleared so new keys
     * are assigned, rows are skipped when the comic already has a source history, and the rest are
     * inserted in one transaction when subscribed.
     */
    private void restoreSourceHistories(List<SourceHistory> histories) {
        List<SourceHistory> toInsertHistories = new ArrayList<>();
        for (SourceHistory history : histories) {
            history.setId(null);
            SourceHistory existing = HistoryRepository.getInstance().findSourceHistory(history.getComicId());
            if (existing == null) {
                toInsertHistories.add(history);
            }
        }
        HistoryRepository.getInstance()
                .insertSourceHistories(toInsertHistories)
                .subscribe(new rx.functions.Action1<Iterable<SourceHistory>>() {
                    @Override
                    public void call(Iterable<SourceHistory> histories) {
                        Logger.debug("BackupPresenter", "subscribe call");
                    }
                });
    }

    /**
     * Follows the same steps as restoreFavorites for plain histories. Each history is checked by
     * comic id with findHistory, and the survivors are written in one transaction once the
     * Observable is subscribed.
     */
    private void restoreHistories(List<History> histories) {
        List<History> toInsertHistories = new ArrayList<>();
        for (History history : histories) {
            history.setId(null);
            History existing = HistoryRepository.getInstance().findHistory(history.getComicId());
            if (existing == null) {
                toInsertHistories.add(history);
            }
        }
        HistoryRepository.getInstance()
                .insertHistories(toInsertHistories)
                .subscribe(new rx.functions.Action1<Iterable<History>>() {
                    @Override
                    public void call(Iterable<History> histories) {
                        Logger.debug("BackupPresenter", "subscribe call");
                    }
                });
    }
}
