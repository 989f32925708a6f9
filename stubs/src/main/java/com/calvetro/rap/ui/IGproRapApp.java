package com.calvetro.rap.ui;

/** Stand-in for the GPRO platform's RAP application interface (rap.ui). */
public interface IGproRapApp {
}
