package com.ju.component.listener.callback;

import com.ju.component.account.model.AccountSecretEntity;

/**
 * Changes of the login state: 1 signed in, 2 signed out (guest), 3 anonymous.
 */
public interface ItemListener {
    void onItemChanged(AccountSecretEntity entity, int updateSecretType);
}
