/*
 * Runs an account login off the main thread and reports each step as a progress pair of kind and
 * value, which onProgressUpdate routes to the AccountManager on the main thread. A login result of
 * 1 leads to a user-info query. A query result of 1 then leads to saving users and downloading the
 * current user's avatar. Cancellation stops the chain between steps.
 */
package com.mx.melberio;

import android.os.AsyncTask;

import com.mx.garralia.AppEnvironment;
import com.mx.util.DebugLog;

final class AccountTask extends AsyncTask<String, Integer, Integer>
{
    final AccountManager owner;
    /**
     * Progress kinds, sent as the first element of each pair; onProgressUpdate switches on the
     * same values 0, 1 and 2 written as literals.
     */
    private final int PROGRESS_MAIN = 0;
    private final int PROGRESS_SUB = 1;
    private final int PROGRESS_DONE = 2;

    AccountTask(AccountManager manager)
    {
        this.owner = manager;
    }

    @Override // android.os.AsyncTask
    protected final Integer doInBackground(String... params)
    {
        String[] paramsList = (String[])params;
        DebugLog.trace();
        int ret;
        // Exactly two parameters are taken as account and password; any other count passes the
        // whole array to the SNS login.
        if (2 == paramsList.length)
        {
            int loginResult = AccountManager.requestPasswordLogin(paramsList[0], paramsList[1], AppEnvironment.deviceId());
            ret = loginResult;
        }
        else
        {
            int registerResult = AccountManager.requestSnsLogin(AppEnvironment.deviceId(), paramsList);
            ret = registerResult;
        }
        publishProgress(new Integer[] { Integer.valueOf(PROGRESS_MAIN), Integer.valueOf(ret) });
        // Status values 31 to 35 mark the steps in order, following the 30 sent from onPreExecute.
        publishProgress(new Integer[] { Integer.valueOf(PROGRESS_DONE), Integer.valueOf(31) });
        // a result of 1 means the previous step succeeded
        if ((1 == ret) && (!isCancelled()))
        {
            publishProgress(new Integer[] { Integer.valueOf(PROGRESS_DONE), Integer.valueOf(32) });
            int userQueryResult = this.owner.queryUserInfo();
            publishProgress(new Integer[] { Integer.valueOf(PROGRESS_SUB), Integer.valueOf(userQueryResult) });
            publishProgress(new Integer[] { Integer.valueOf(PROGRESS_DONE), Integer.valueOf(33) });
            if ((1 == userQueryResult) && (!isCancelled()))
            {
                this.owner.saveUsers();
                publishProgress(new Integer[] { Integer.valueOf(PROGRESS_DONE), Integer.valueOf(34) });
                // The avatar result is reported as a SUB update, like the user-info result, but it
                // does not change the returned value.
                int avatarResult = AccountManager.downloadAvatar(AccountManager.currentUser.avatarUrl);
                publishProgress(new Integer[] { Integer.valueOf(PROGRESS_SUB), Integer.valueOf(avatarResult) });
                publishProgress(new Integer[] { Integer.valueOf(PROGRESS_DONE), Integer.valueOf(35) });
            }
            // The task returns the login result if login failed or the task was cancelled before
            // the query, and the user-info result otherwise; login 1 with query 0 returns 0.
            ret = userQueryResult;
        }
        return Integer.valueOf(ret);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Integer result)
    {
    }

    @Override // android.os.AsyncTask
    protected final void onProgressUpdate(Integer... values)
    {
        Integer[] paramsList = values;
        // Updates that arrive after cancellation are dropped.
        if (!isCancelled())
        {
            String str = "更新进度++++++++++++++++" + paramsList[0] + ":" + paramsList[1];
            DebugLog.trace();
            switch (paramsList[0].intValue())
            {
                case 0:
                    this.owner.applyLoginResult(paramsList[1].intValue());
                    this.owner.dispatchLoginResult(paramsList[1].intValue());
                    return;
                case 1:
                    this.owner.saveLoginState(paramsList[1].intValue());
                    this.owner.dispatchUserInfoResult(paramsList[1].intValue());
                    return;
                case 2:
                    AccountManager.updateStatus(this.owner, paramsList[1].intValue());
                    return;
            }
        }
    }

    @Override // android.os.AsyncTask
    protected final void onPreExecute()
    {
        if (!isCancelled())
            AccountManager.updateStatus(this.owner, 30);
    }
}
