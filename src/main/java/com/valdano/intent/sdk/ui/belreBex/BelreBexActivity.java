/*
 * Runs one payment on a screen, where a BelreBexPaymentViewModel built from the launch extras pays
 * and its results drive what is shown. A Redirect shows the payment web page in a fragment. An
 * OpenIntent launches an app whose activity result becomes this screen's result. A web result, an
 * error or a validation failure ends the screen with a "response" or "error" extra. The last
 * response is kept in saved state, so a restored screen replays it instead of paying again, and a
 * card request goes through the card flow instead of the general one.
 */
package com.valdano.intent.sdk.ui.belreBex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.StartActivityForResult;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.callback.BridgeCallback;
import app.events.SdkContext;
import app.tasks.PayWebFragment;

import belrebex.BaseBelreBexViewModel;
import belrebex.BelreBexPaymentViewModel;
import belrebex.CardPaymentFlowKt;

import com.valdano.intent.sdk.R;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.BelreBexPaymentModeType;

import result.WebViewResult;

import state.OpenIntent;
import state.PgError;
import state.PgEvent;
import state.Redirect;

import webpayment.WebPaymentActivity;

/**
 * The payment screen: pays through its view model and shows the outcome, the payment web page or
 * an app; the end result goes back to the caller as "response" (JSON) or "error".
 */
public final class BelreBexActivity extends WebPaymentActivity implements BridgeCallback {
    private static final String PAGE_TAG = "payWebPage";

    // Set in onCreate; read by the page bridge and the card check.
    public BaseBelreBexViewModel belreBexBaseViewModel;

    // An app opened for an intent payment: its result is the screen's result.
    private final ActivityResultLauncher<Intent> appLauncher =
            registerForActivityResult(new StartActivityForResult(2), result -> finishWith(result.resultCode, result.data));

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Bundle extras = getIntent().getExtras();
        final SdkContext factory = getObjectFactory();
        // Only the first lookup in this screen's view-model store calls this factory. After a
        // configuration change the provider returns the existing model, built from the first
        // launch's extras.
        final BelreBexPaymentViewModel viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return modelClass.cast(new BelreBexPaymentViewModel(factory, extras));
            }
        }).get(BelreBexPaymentViewModel.class);
        belreBexBaseViewModel = viewModel;
        final View progress = findViewById(R.id.progressBar);
        // A null or false loading value hides the progress bar; only true shows it.
        viewModel.getLoadingData().observe(this, loading -> progress.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
        viewModel.resultData.observe(this, this::show);
        // A failed validation ends the screen as cancelled, with the failure's reason as "error".
        viewModel.getValidationState().observe(this, failure -> finishWith(RESULT_CANCELED, new Intent().putExtra("error", failure.error.reason)));
        // A view model kept over a configuration change is already paying; after the process was
        // killed the saved response is replayed instead of paying again.
        if (getLastNonConfigurationInstance() == null) {
            // Null on a fresh launch; after a process restart it is the response stored by
            // onSaveInstanceState, which the flows replay.
            String saved = bundle == null ? null : bundle.getString("response");
            // The loader shows unless the launch asked otherwise: missing extras and a missing
            // flag both count as true.
            boolean loader = extras == null || extras.getBoolean("show_loader_on_launch", true);
            // Compared by name because the request carries the payment mode type as a string.
            if (BelreBexPaymentModeType.CARD.name().equals(viewModel.getRequest().paymentModeType)) {
                CardPaymentFlowKt.startCardPayment(viewModel, this, saved, loader);
            } else {
                viewModel.startPaymentFlow(saved, loader);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the view model's current response under the key that onCreate reads back after
        // the process is recreated.
        outState.putString("response", belreBexBaseViewModel.getResponse());
    }

    /**
     * LiveData hands the latest event again to each new observer, as after a rotation. A Redirect
     * is applied every time because showPage adds nothing when the page already exists. Every
     * other result acts only once, so a replayed event does not open an app or finish twice.
     */
    private void show(PgEvent event) {
        Object result = event.result;
        if (result instanceof Redirect) {
            showPage((Redirect) result);
            return;
        }
        if (event.handled) {
            return;
        }
        event.handled = true;
        if (result instanceof OpenIntent) {
            openApp((OpenIntent) result);
        } else if (result instanceof WebViewResult) {
            WebViewResult web = (WebViewResult) result;
            // A null isCancelled counts as not cancelled, so the screen ends with RESULT_OK and
            // the page's response.
            finishWith(Boolean.TRUE.equals(web.isCancelled) ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("response", web.response));
        } else if (result instanceof PgError) {
            finishWith(RESULT_CANCELED, new Intent().putExtra("error", ((PgError) result).message));
        } else {
            // A collect request or an answer with nothing to open: the merchant's server has the outcome.
            finishWith(RESULT_OK, new Intent().putExtra("response", belreBexBaseViewModel.getResponse()));
        }
    }

    private void showPage(Redirect redirect) {
        // The tag check keeps a single page: a repeated Redirect, or one arriving after the
        // fragment manager restored the page, adds no second fragment.
        if (getSupportFragmentManager().findFragmentByTag(PAGE_TAG) == null) {
            Bundle args = new Bundle();
            args.putParcelable("data_factory", getObjectFactory());
            args.putString("URL", redirect.redirectUrl);
            PayWebFragment page = new PayWebFragment();
            page.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_core_view, page, PAGE_TAG).commit();
        }
        // Runs even when the page already exists, so the state records the latest redirect URL.
        redirect.state.shownUrl = redirect.redirectUrl;
    }

    private void openApp(OpenIntent open) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(open.intentUrl));
        // An empty app name leaves the intent open to any app that handles the URL.
        if (!open.app.isEmpty()) {
            intent.setPackage(open.app);
        }
        // With no activity to take the intent, launching would throw. Instead the failure is
        // reported and the screen ends cancelled with that code as "error".
        if (intent.resolveActivity(getPackageManager()) == null) {
            BaseBelreBexViewModel.Companion.reportOpenAppFailure(open.intentUrl, open.app, "INTENT_RESOLVE_ACTIVITY_NULL");
            finishWith(RESULT_CANCELED, new Intent().putExtra("error", "INTENT_RESOLVE_ACTIVITY_NULL"));
            return;
        }
        // The launched app's result code and data come back through appLauncher and become this
        // screen's result unchanged.
        appLauncher.launch(intent);
    }

    private void finishWith(int resultCode, Intent data) {
        // The result is set before finish so that the caller receives it.
        setResult(resultCode, data);
        finish();
    }
}
