// Stand-in for the NearIt SDK (it.near.sdk.operation): the answer to NearItManager.setBatchUserData.
package it.near.sdk.operation;

public interface UserDataNotifier {
	void onDataCreated();

	void onDataNotSetError(String error);
}
