package com.ju.component.listener.callback;

import com.ju.component.account.model.AccountCustomerInfo;
import com.ju.component.account.model.AccountSecretEntity;

/**
 * Changes of the account's details (onEvent) and of its token info (onEventAt, with the login state).
 */
public interface ItemCallback {
    void onEvent(AccountCustomerInfo customerInfo);

    void onEventAt(AccountSecretEntity entity, int updateSecretType);
}
