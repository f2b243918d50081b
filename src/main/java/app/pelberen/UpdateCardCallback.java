/*
 * Receives the reply to the image upload built by uploadCardWithImages and, on the main looper,
 * hides the loading state under the usual finishing and BadTokenException guards. A response goes
 * to handleCreateCardResponse and a failure goes to postFailure.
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

class UpdateCardCallback implements Callback<IssueCardResponse> {
    final CardIssuePresenter presenter;
    final String action;
    /**
     * Passed on as the third argument of handleCreateCardResponse.
     */
    final String extra;

    UpdateCardCallback(CardIssuePresenter presenter, String action, String extra) {
        this.presenter = presenter;
        this.action = action;
        this.extra = extra;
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
            presenter.postFailure(t);
        });
    }

    @Override
    public void onResponse(Call<IssueCardResponse> call, Response<IssueCardResponse> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Same finishing and BadTokenException guard as the failure path.
            if (!presenter.activity.isFinishing()) {
                try {
                    presenter.view.hideLoading2();
                } catch (WindowManager.BadTokenException e) {
                    Timber.e(e);
                }
            }
            // action fills the extra parameter of handleCreateCardResponse, which drives the
            // initialize check and the action carried by the bus events. The stored extra fills
            // its type parameter.
            presenter.handleCreateCardResponse(response, action, extra);
        });
    }
}
