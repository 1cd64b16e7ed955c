package com.drateza.comic.presenter;

import android.support.v4.provider.DocumentFile;

import com.drateza.comic.bus.BusEvent;
import com.drateza.comic.bus.RxBus;
import com.drateza.comic.data.TaskRepository;
import com.drateza.comic.core.StorageUtils;
import com.drateza.comic.ui.view.StateView;

import e.c.b_2;

public class ImportPresenter extends BasePresenter<StateView>{
	private TaskRepository storage;	

	 /**
	  * Needs an attached view with an activity. Each emitted string is reposted as event 101. Any
	  * error shows the no-network view, and completion shows the content.
	  */
	 public void exportFile(DocumentFile uri) {
		 subscriptions.add(StorageUtils.exportFile(view.getActivity().getContentResolver(),
                 view.getActivity().getStorageRoot(),
                 uri)
		 .a(e.a.b.a_2.a())
         .a(new b_2<String>() {
             @Override
             public void a(String s) {
				 RxBus.getInstance().post(new BusEvent(101, s));
             }
         }, new b_2<Throwable>() {
             @Override
             public void a(Throwable throwable) {
				 view.showNoNetwork();
             }
         }, new e.c.a_2() {
             @Override
             public void a() {
				 view.showContent();
             }
         }));
	}
	
	 @Override
	protected void onViewAttached() {
		 // storage is only set here, once a view is attached.
		 storage = TaskRepository.getInstance();
	}
}
