/*
 * Exports the app's storage root to a user-chosen DocumentFile, using the attached activity's
 * content resolver. Each string the export emits is posted on the bus as event 101. An error shows
 * the no-network view and completion shows the content view, both on the main thread. The
 * repository is fetched when the view attaches.
 */
package com.drateza.comic.presenter;

import android.support.v4.provider.DocumentFile;

import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.data.TaskRepository;
import com.drateza.comic.core.StorageUtils;
import com.drateza.comic.ui.view.StateView;

import rx.functions.Action1;

public class ImportPresenter extends BasePresenter<StateView>{
	private TaskRepository storage;	

	 public void exportFile(DocumentFile dest) {
		 // A view must be attached, since the activity's resolver and storage root are read right
		 // away, before anything is subscribed.
		 subscriptions.add(StorageUtils.exportFile(view.getActivity().getContentResolver(),
                 view.getActivity().getStorageRoot(),
                 dest)
		 .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
         .subscribe(new Action1<String>() {
             @Override
             public void call(String s) {
				 RxBus.getInstance().post(new BusEvent(101, s));
             }
         }, new Action1<Throwable>() {
             @Override
             public void call(Throwable throwable) {
				 view.showNoNetwork();
             }
         }, new rx.functions.Action0() {
             @Override
             public void call() {
				 view.showContent();
             }
         }));
	}
	
	 @Override
	protected void onViewAttached() {
		 storage = TaskRepository.getInstance();
	}
}
