package com.priberix.partner.framework.view.guide
