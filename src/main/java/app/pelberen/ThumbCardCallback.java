/*
 * Receives the reply to the update request built by updateCardWithThumb. Both outcomes run on the
 * main looper, where the loading state is hidden unless the activity is finishing, with
 * BadTokenException logged. A response then goes to handleUpdateCardResponse with the stored
 * action, and a failure goes through postFailure.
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

class ThumbCardCallback implements Callback<IssueCardResponse> {
    final CardIssuePresenter presenter;
    final String action;

    ThumbCardCallback(CardIssuePresenter presenter, String action) {
        this.presenter = presenter;
        this.action = action;
    }

    @Override
    public void onFailure(Call<IssueCardResponse> call, Throwable throwable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!presenter.activity.isFinishing()) {
                try {
                    presenter.view.hideLoading2();
                } catch (WindowManager.BadTokenException e) {
                    Timber.e(e);
                }
            }
            // postFailure posts handleFailure to the main looper again, so the error event reaches
            // the bus one turn later.
            presenter.postFailure(throwable);
        });
    }

    @Override
    public void onResponse(Call<IssueCardResponse> call, Response<IssueCardResponse> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Guarded against a finishing activity, like onFailure.
            if (!presenter.activity.isFinishing()) {
                try {
                    presenter.view.hideLoading2();
                } catch (WindowManager.BadTokenException e) {
                    Timber.e(e);
                }
            }
            // The action reaches handleUpdateCardResponse as its extra argument. For example, an
            // action of initialize marks AppState unsynced when the reply succeeds.
            presenter.handleUpdateCardResponse(response, action);
        });
    }
}
