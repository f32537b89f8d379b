package com.priberix.gaappupdate
