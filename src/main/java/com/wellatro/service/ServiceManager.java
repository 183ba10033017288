/*
 * Builds and caches one Retrofit implementation of ServiceInterface, and provides a callback base
 * class that ties a request to a spinner and to error dialogs. defaultService creates the adapter
 * once, with Gson handling dates in DATE_FORMAT and every request carrying an Authorization
 * header. ShowLoaderCallback subclasses implement onSuccess. Before passing the callback to a
 * request, callers may chain showLoader() to display a spinner and error(int) to choose a fallback
 * message. On success or failure the spinner is dismissed before anything else runs.
 */
package com.wellatro.service;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellatro.R;
import com.wellatro.utils.ConnectionUtils;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class ServiceManager {

    private static ServiceInterface service;

    /**
     * Date pattern with a 24-hour clock, used by Gson both to parse dates in responses and to
     * format them in request bodies.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The token is captured only on the first call. Later calls return the cached service, and
     * their accessToken argument has no effect.
     */
    public static ServiceInterface defaultService(final String accessToken) {

        if (service == null) {
            final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(ServiceInterface.BASE_URL)
                    .setConverter(new GsonConverter(gson))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // The token is sent as the raw header value, with no scheme prefix
                            // added here.
                            request.addHeader("Authorization", accessToken);
                        }
                    })
                    .build();

            service = restAdapter.create(ServiceInterface.class);
        }

        return service;
    }

    private void showToastNoInternetOption(Context ctx) {
        Toast.makeText(ctx, "No internet connection!", Toast.LENGTH_LONG).show();
    }


    public static abstract class ShowLoaderCallback<T> implements Callback<T> {

        private Dialog progressDialog;
        private Context context;
        private static final int NO_VALUE = 0;
        private int errorResId = NO_VALUE;

        public ShowLoaderCallback(Context context) {
            this.context = context;
        }

        /**
         * Declared final so subclasses cannot skip hiding the spinner; they react only through
         * onSuccess.
         */
        @Override
        public final void success(T t, Response response) {
            hideSpinner();
            onSuccess(t);
        }

        /**
         * When a context is available and the device is offline, a no-internet message replaces
         * all other handling, and handleError is not called. Otherwise handleError runs first, and
         * the errorResId message appears only when handleError returns false and error(int) set a
         * non-zero id.
         */
        @Override
        public final void failure(RetrofitError error) {

            if (context != null && !ConnectionUtils.isConnected(context)) {
                hideSpinner();
                DialogManager.showMessage(context, R.string.lean_no_internet);
            } else {
                hideSpinner();
                if (!handleError(error) && errorResId != NO_VALUE) {
                    DialogManager.showMessage(context, context.getString(errorResId));
                }
            }
        }

        /**
         * Does nothing when showLoader was never called, because progressDialog then stays null.
         */
        private void hideSpinner() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        protected abstract void onSuccess(T t);

        /**
         * Shows the spinner immediately, so call it right before enqueueing the request. It
         * returns this for chaining.
         */
        public ShowLoaderCallback<T> showLoader() {
            this.progressDialog = DialogManager.showProgressDialog(context);
            return this;
        }

        /**
         * Handle error if true don't show error defined in {@link #error(int)} method
         */
        protected boolean handleError(RetrofitError error){
            return false;
        }

        public ShowLoaderCallback<T> error(int messageResId) {
            this.errorResId = messageResId;
            return this;
        }
    }
}
