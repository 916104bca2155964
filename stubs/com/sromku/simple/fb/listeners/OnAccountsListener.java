// Stand-in for simple-fb's OnAccountsListener (simple-fb is not served by a registry).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Account;

import java.util.List;

public abstract class OnAccountsListener extends OnActionListener<List<Account>> {
}
