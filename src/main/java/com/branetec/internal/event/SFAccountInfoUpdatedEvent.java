package com.branetec.internal.event;

import com.branetec.android.generated.bean.AccountType;

/**
 * Carries the account type after an account update as an immutable event payload, set once in the
 * constructor and only read afterward.
 */
public class SFAccountInfoUpdatedEvent implements SFIEvent {

    private static final long serialVersionUID = 2545532573433819374L;

    private final AccountType m_accountType;

    public SFAccountInfoUpdatedEvent(AccountType acctType) {
        m_accountType = acctType;
    }

    public AccountType getAccountType() {
        return m_accountType;
    }

}
