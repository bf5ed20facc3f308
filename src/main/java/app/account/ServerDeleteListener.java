/*
 * Confirm-button handler that deletes a list row's server. It queues a delete by id on the
 * repository's executor, refreshes the row's adapter and closes the dialog. Without a view model
 * on the adapter, it only closes the dialog.
 */
package app.account;

import android.content.DialogInterface;

import f.d.a.connection.ConnectionDeleteByIdTask;
import f.d.a.connection.ConnectionRepository;
import app.connection.viewmodel.ConnectionViewModel;

public final class ServerDeleteListener implements DialogInterface.OnClickListener {
    public final ServerListAdapter.ServerViewHolder holder;

    public ServerDeleteListener(ServerListAdapter.ServerViewHolder item) {
        this.holder = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServerListAdapter.ServerViewHolder holder = this.holder;
        ConnectionViewModel viewModel = holder.adapter.connectionController;
        if (viewModel != null) {
            Long connectionId = holder.serverItem.id;
            ConnectionRepository repository = viewModel.repository;
            // The delete runs on the executor thread, separate from the UI refresh on the next
            // line.
            ConnectionRepository.executor.execute(new ConnectionDeleteByIdTask(repository, connectionId));
            holder.adapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
