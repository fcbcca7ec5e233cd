site.title=Server
site.admins=admin
site.signup.mode=disabled
