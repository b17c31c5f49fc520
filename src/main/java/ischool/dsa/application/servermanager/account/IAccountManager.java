package ischool.dsa.application.servermanager.account;

/**
 * The account store of the sm contract. No member is called anywhere yet: the accounts are read
 * by the Basic authenticator from the same UserInfoStorage.
 */
public interface IAccountManager
{
}
