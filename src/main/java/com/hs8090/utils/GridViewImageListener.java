/*
 * Callback that receives the grid position of a tapped cell.
 */
package com.hs8090.utils;

interface GridViewImageListener{
    void select(int id);
}
