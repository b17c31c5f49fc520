package ischool.dsa.contract;

/**
 * A contract defined in the UDS tables of an application.
 */
public interface IUDSContract extends IContract
{
}
