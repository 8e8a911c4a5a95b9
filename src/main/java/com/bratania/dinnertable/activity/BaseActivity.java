/*
 * Gives each subclass screen one base layout: the navigation bar on top and mainRelativeLayout
 * below it, filled by the subclass from onCreateMainView. onCreate wires the back button to finish
 * and registers a PureMVC mediator under a name unique to this instance. That mediator posts each
 * notification it receives to the main thread and hands it to processNotifications, for the names
 * observeNotifications returns. onDestroy removes the mediator and dismisses the progress dialog.
 * The toast and progress helpers move to the UI thread themselves, so worker threads may call
 * them.
 */
package com.bratania.dinnertable.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.widget.NavigationBar;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.facade.Facade;
import org.puremvc.java.patterns.mediator.Mediator;

/**
 * 界面基类
 * 导航栏在上，界面内容在其下的 mainRelativeLayout 中
 */
public abstract class BaseActivity extends Activity {

    protected Context context;
    protected LayoutInflater layoutInflater;
    protected NavigationBar navigationBar;
    protected RelativeLayout mainRelativeLayout;

    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so notifications sent from any thread reach processNotifications
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Class name plus identity hash, for example "…PhotoListActivity@12345". Two live instances of
     * the same screen therefore register separate mediators, and onDestroy removes only its own.
     */
    private final String mediatorName = getClass().getName() + "@" + System.identityHashCode(this);

    /** 创建界面内容 */
    protected abstract void onCreateMainView();

    /** 界面名称 */
    protected abstract String getScreenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        layoutInflater = LayoutInflater.from(this);
        setContentView(R.layout.base);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        navigationBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // PureMVC reads listNotificationInterests when the mediator is registered, so
        // observeNotifications is called here, before onCreateMainView has run. A null result
        // becomes an empty array.
        Facade.getInstance(Facade::new).registerMediator(new Mediator(mediatorName, this) {
            @Override
            public String[] listNotificationInterests() {
                String[] names = observeNotifications();
                return names == null ? new String[0] : names;
            }

            @Override
            public void handleNotification(final INotification notification) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        processNotifications(notification.getName(), notification.getBody());
                    }
                });
            }
        });
        // Called last, so subclasses can rely on navigationBar, mainRelativeLayout and
        // layoutInflater being set.
        onCreateMainView();
    }

    @Override
    protected void onDestroy() {
        // After removal no new notifications arrive, but runnables already posted to handler can
        // still run processNotifications after this point.
        Facade.getInstance(Facade::new).removeMediator(mediatorName);
        // Called on the UI thread, so runOnUiThread dismisses the dialog at once, before the
        // window goes away.
        hideProgressDialog();
        super.onDestroy();
    }

    /** 将界面布局放入 mainRelativeLayout */
    protected void setMainView(int layoutResId) {
        // Attaches the layout to mainRelativeLayout; calling this again adds a second layout on
        // top of the first rather than replacing it.
        layoutInflater.inflate(layoutResId, mainRelativeLayout, true);
    }

    protected View $(int id) {
        return findViewById(id);
    }

    protected void showNavigationBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    protected void hideNavigationBar() {
        navigationBar.setVisibility(View.GONE);
    }

    /** 本界面要接收的通知名 */
    protected String[] observeNotifications() {
        return null;
    }

    /** 在 UI 线程处理收到的通知 */
    protected void processNotifications(String name, Object param) {
    }

    public void showToastMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToastMessage(int resId) {
        showToastMessage(getString(resId));
    }

    protected void showAlertDialog(String message, String okText, String cancelText,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener).show();
    }

    protected void showAlertDialog(int message, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        showAlertDialog(getString(message), getString(R.string.determine), getString(R.string.cancel),
                okListener, cancelListener);
    }

    /**
     * One dialog is created lazily and reused, so a second call while it is showing only changes
     * its message.
     */
    public void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
