/*
 * Receives the reply to the step request sent by sendIssueCardRequest and moves all handling onto
 * the main looper. Each outcome first hides the loading state unless the activity is finishing,
 * catching BadTokenException. A response then goes to handleIssueCardResponse with the stored
 * action, and a failure goes to postFailure.
 */
package app.pelberen;

import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.valvaren.model.IssueCardResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

class IssueCardCallback implements Callback<IssueCardResponse> {
    /**
     * Holds the presenter directly, so the presenter and its view stay referenced until the call
     * ends.
     */
    final CardIssuePresenter presenter;
    final String action;

    IssueCardCallback(CardIssuePresenter presenter, String action) {
        this.presenter = presenter;
        this.action = action;
    }

    @Override
    public void onResponse(Call<IssueCardResponse> call, Response<IssueCardResponse> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!presenter.activity.isFinishing()) {
                try {
                    presenter.view.hideLoading2();
                } catch (WindowManager.BadTokenException e) {
                    Timber.e(e);
                }
            }
            // The stored action becomes the handler's extra argument, so an action of initialize
            // marks AppState unsynced on success.
            presenter.handleIssueCardResponse(response, action);
        });
    }

    @Override
    public void onFailure(Call<IssueCardResponse> call, Throwable t) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!presenter.activity.isFinishing()) {
                try {
                    presenter.view.hideLoading2();
                } catch (WindowManager.BadTokenException e) {
                    Timber.e(e);
                }
            }
            // postFailure queues handleFailure for yet another main-thread turn, where the loading
            // state is hidden a second time without the finishing check.
            presenter.postFailure(t);
        });
    }
}
